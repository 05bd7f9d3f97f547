// Stand-in for the IDE's RefreshQueue: refreshes files, then runs the finishing callback.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refresh requests. Local files are read live and in-memory files have nothing to reload, so a
 * refresh only runs its callback (on the Swing thread when asynchronous).
 */
public class RefreshQueue {
    private static final RefreshQueue INSTANCE = new RefreshQueue();

    protected RefreshQueue() {
    }

    public static RefreshQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the IDE, this never rescans the files; it only runs finishRunnable.
     */
    public void refresh(boolean async, boolean recursive, @Nullable Runnable finishRunnable, @NotNull VirtualFile... files) {
        if (finishRunnable == null) {
            return;
        }
        if (async) {
            SwingUtilities.invokeLater(finishRunnable);
        } else {
            finishRunnable.run();
        }
    }
}
