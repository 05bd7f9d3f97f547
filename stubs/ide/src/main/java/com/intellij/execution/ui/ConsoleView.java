// Stand-in for the IDE's ConsoleView: a text view of a process's output.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.JComponent;

public interface ConsoleView {
    void attachToProcess(ProcessHandler processHandler);

    JComponent getComponent();
}
