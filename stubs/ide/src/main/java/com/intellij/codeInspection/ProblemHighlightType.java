// Stand-in for the IDE's ProblemHighlightType: how a problem is marked in the editor.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
    /**
     * Only ERROR, unlike the IDE's enum.
     */
    ERROR
}
