// Stand-in for the IDE's TextConsoleBuilder: makes a console for a project.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

public class TextConsoleBuilder {
    private final Project project;

    TextConsoleBuilder(Project project) {
        this.project = project;
    }

    public ConsoleView getConsole() {
        return new ConsoleViewImpl(project);
    }
}
