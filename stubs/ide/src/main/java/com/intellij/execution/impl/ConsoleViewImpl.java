// Stand-in for the IDE's ConsoleViewImpl: a text area that shows a process's output and keeps its text.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ConsoleViewImpl implements ConsoleView {
    private final StringBuffer text = new StringBuffer();
    private final JTextArea textArea = new JTextArea();
    private final JScrollPane component = new JScrollPane(textArea);

    public ConsoleViewImpl(Project project) {
        textArea.setEditable(false);
    }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
        processHandler.addTextListener(this::print);
    }

    /**
     * All text gets one look: unlike the IDE's print(String, ConsoleViewContentType), there is no
     * content type.
     */
    public void print(String output) {
        text.append(output);
        SwingUtilities.invokeLater(() -> textArea.append(output));
    }

    /**
     * Everything shown so far.
     */
    public String getText() {
        return text.toString();
    }

    @Override
    public JComponent getComponent() {
        return component;
    }
}
