/*
 * Turns the static style check result into a read-only Swing panel: a status label, then one
 * wrapped text area per style remark, or a single area holding the checker's raw output, stacked
 * top to bottom. The given key and mouse adapters go on every child and on the panel itself.
 */
package com.homework.plugin.panel;

import com.homework.plugin.Configuration;
import com.homework.plugin.client.dto.TaskRunResult.TaskStyleCheckResult;
import com.homework.plugin.client.dto.TaskRunResult.TaskStyleCheckResult.TaskStyleCheckErrorInfo;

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
 * Shows the last style check result: whether the code passed, then each remark with its file,
 * line and severity (or the checker's whole output when no single remarks came back).
 */
public class StyleCheckPanel extends JPanel {

    /**
     * Set by the callbacks before the panel's editor is opened; the panel stays empty while null.
     */
    public static TaskStyleCheckResult taskStyleCheckResult;

    public StyleCheckPanel(KeyAdapter keyAdapter, MouseAdapter mouseAdapter) {
        super();
        // No result yet: the panel stays empty, without layout or listeners.
        if (taskStyleCheckResult == null) {
            return;
        }
        setAutoscrolls(true);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // A null status counts as not passed, so only an explicit true shows the success message.
        boolean passed = Boolean.TRUE.equals(taskStyleCheckResult.stylecheckStatus);
        JLabel statusLabel = new JLabel(Configuration.getMessages().getString(
                passed ? "style_check.success" : "style_check.failed"));
        statusLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(statusLabel);

        TaskStyleCheckErrorInfo[] errors = taskStyleCheckResult.stylecheckErrors;
        if (errors != null && errors.length > 0) {
            for (TaskStyleCheckErrorInfo error : errors) {
                add(getTextArea(error.fileName + ":" + error.line + ":" + error.column + " [" + error.severity + "]\n"
                        + error.message));
                // A 10-pixel gap follows every remark, the last one included.
                add(Box.createVerticalStrut(10));
            }
        } else if (taskStyleCheckResult.stylecheckOutput != null) {
            add(getTextArea(taskStyleCheckResult.stylecheckOutput));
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
