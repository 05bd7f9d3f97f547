// Stand-in for the IDE's RunContentDescriptor: a console with its process, as shown in the Run tool window.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.JComponent;

public class RunContentDescriptor {
    private final ConsoleView executionConsole;
    private final JComponent component;
    private final String displayName;

    /**
     * Drops processHandler, which the IDE's class keeps.
     */
    public RunContentDescriptor(ConsoleView executionConsole, ProcessHandler processHandler, JComponent component,
                                String displayName) {
        this.executionConsole = executionConsole;
        this.component = component;
        this.displayName = displayName;
    }

    public ConsoleView getExecutionConsole() {
        return executionConsole;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }
}
