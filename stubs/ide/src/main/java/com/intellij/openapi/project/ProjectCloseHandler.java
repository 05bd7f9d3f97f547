// Stand-in for the IDE's ProjectCloseHandler: plugin.xml projectCloseHandler entries, asked before a project closes.
package com.intellij.openapi.project;

public interface ProjectCloseHandler {
    boolean canClose(Project project);
}
