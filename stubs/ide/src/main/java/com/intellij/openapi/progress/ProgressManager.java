// Stand-in for the IDE's ProgressManager: runs a process on a worker thread under a modal progress dialog.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.IdeFrameImpl;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    /** The indicator of the process running on this thread, or null. */
    public ProgressIndicator getProgressIndicator() {
        return CURRENT.get();
    }

    /**
     * Runs the process on a worker thread and returns when it is done. Called on the event
     * thread, a modal dialog with the title, texts and fraction is shown meanwhile (events keep
     * being handled). An exception of the process is thrown again here.
     */
    public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
        // canBeCanceled is ignored, and the dialog has no cancel control and cannot be closed by
        // the user. In the IDE, a process that can be canceled gets a cancel button.
        ProgressIndicator indicator = new ProgressIndicator();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            CURRENT.set(indicator);
            try {
                process.run();
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                CURRENT.remove();
            }
        }, "ide progress: " + title);
        if (SwingUtilities.isEventDispatchThread() && !GraphicsEnvironment.isHeadless()) {
            JDialog dialog = createDialog(title, indicator, project);
            worker.start();
            new Thread(() -> {
                joinQuietly(worker);
                SwingUtilities.invokeLater(dialog::dispose);
            }, "ide progress watcher").start();
            dialog.setVisible(true);
        } else {
            worker.start();
        }
        joinQuietly(worker);
        Throwable t = failure.get();
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        } else if (t instanceof Error) {
            throw (Error) t;
        } else if (t != null) {
            throw new RuntimeException(t);
        }
        // Reached only when the process ended without an exception, so this stub never returns
        // false. The IDE's version returns false when the user cancels.
        return true;
    }

    private static JDialog createDialog(String title, ProgressIndicator indicator, Project project) {
        IdeFrameImpl frame = project == null ? null : IdeFrameImpl.getFrame(project);
        JDialog dialog = new JDialog(frame, title, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JLabel text = new JLabel(" ");
        JLabel text2 = new JLabel(" ");
        JProgressBar bar = new JProgressBar(0, 100);
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(text, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        panel.add(text2, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        dialog.setSize(400, 120);
        dialog.setLocationRelativeTo(frame);
        indicator.setOnChange(() -> SwingUtilities.invokeLater(() -> {
            text.setText(indicator.getText() == null ? " " : indicator.getText());
            text2.setText(indicator.getText2() == null ? " " : indicator.getText2());
            bar.setValue((int) Math.round(indicator.getFraction() * 100));
        }));
        return dialog;
    }

    private static void joinQuietly(Thread thread) {
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
