// Stand-in for the IDE's RunContentManager: shows a console tab in its own window and records it.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Every console shown is kept in {@link #SHOWN}, where a test can read its text; with a display,
 * it opens in a window titled with its name.
 */
public class RunContentManager {
    public static final List<RunContentDescriptor> SHOWN = new CopyOnWriteArrayList<>();

    private RunContentManager(Project project) {
    }

    public static RunContentManager getInstance(Project project) {
        return new RunContentManager(project);
    }

    /**
     * Opens a separate window, not a tab in the Run tool window as the IDE does.
     */
    public void showRunContent(Executor executor, RunContentDescriptor descriptor) {
        SHOWN.add(descriptor);
        System.out.println("[ide] " + executor.getId() + " console shown: " + descriptor.getDisplayName());
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(descriptor.getDisplayName());
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.add(descriptor.getComponent());
            frame.setSize(700, 400);
            frame.setLocationByPlatform(true);
            frame.setVisible(true);
        });
    }
}
