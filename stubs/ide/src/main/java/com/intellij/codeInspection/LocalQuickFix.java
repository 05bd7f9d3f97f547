// Stand-in for the IDE's LocalQuickFix: a fix offered on a highlighted problem.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface LocalQuickFix {
    String getFamilyName();

    void applyFix(Project project, ProblemDescriptor descriptor);
}
