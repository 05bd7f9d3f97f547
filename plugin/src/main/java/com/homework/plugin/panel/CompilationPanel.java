/*
 * Turns the static compilation result into a read-only Swing panel: a status label, then one
 * wrapped text area per compiler error, or a single area holding the raw output, stacked top to
 * bottom. The given key and mouse adapters go on every child and on the panel itself.
 */
package com.homework.plugin.panel;

import com.homework.plugin.Configuration;
import com.homework.plugin.client.dto.TaskRunResult.TaskCompilationResult;
import com.homework.plugin.client.dto.TaskRunResult.TaskCompilationResult.TaskCompilationErrorInfo;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Shows the last compilation result: whether it compiled, then each compiler error with its file
 * and line (or the compiler's whole output when no single errors came back).
 */
public class CompilationPanel extends JPanel {

    /**
     * Set by the callbacks before the panel's editor is opened; the panel stays empty while null.
     */
    public static TaskCompilationResult taskCompilationResult;

    public CompilationPanel(KeyAdapter keyAdapter, MouseAdapter mouseAdapter) {
        super();
        // No result yet: the panel stays empty, without layout or listeners.
        if (taskCompilationResult == null) {
            return;
        }
        setAutoscrolls(true);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // A null status counts as failure, so only an explicit true shows the success message.
        boolean compiled = Boolean.TRUE.equals(taskCompilationResult.compilationStatus);
        JLabel statusLabel = new JLabel(Configuration.getMessages().getString(
                compiled ? "compilation.success" : "compilation.failed"));
        statusLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(statusLabel);

        TaskCompilationErrorInfo[] errors = taskCompilationResult.compilationErrors;
        // Each error becomes "file:line:column" over its message: fileName Solution.java,
        // errorLine 7 and errorColumn 12 give Solution.java:7:12, with the message on the next
        // line.
        if (errors != null && errors.length > 0) {
            for (TaskCompilationErrorInfo error : errors) {
                add(getTextArea(error.fileName + ":" + error.errorLine + ":" + error.errorColumn + "\n"
                        + error.compilerMessage));
                // A 10-pixel gap follows every error, the last one included.
                add(Box.createVerticalStrut(10));
            }
        } else if (taskCompilationResult.compilationOutput != null) {
            add(getTextArea(taskCompilationResult.compilationOutput));
        }

        // This runs after all children are added; a component added later would get no listeners.
        for (Component component : getComponents()) {
            if (keyAdapter != null) {
                component.addKeyListener(keyAdapter);
            }
            if (mouseAdapter != null) {
                component.addMouseListener(mouseAdapter);
            }
        }
        if (keyAdapter != null) {
            addKeyListener(keyAdapter);
        }
        if (mouseAdapter != null) {
            addMouseListener(mouseAdapter);
        }
    }

    /**
     * Non-editable text wrapped at word boundaries, padded 5 pixels top and bottom and 10 at the
     * sides.
     */
    private JTextArea getTextArea(String text) {
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        return textArea;
    }
}
