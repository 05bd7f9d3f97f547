// Stand-in for the IDE's FileChooser: picks a file or folder with a Swing file chooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JFileChooser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks a file or folder with a Swing file chooser. Without a screen, or for tests, the choice
 * set by {@link #setTestChoice(File)} is taken (null: cancelled).
 */
public final class FileChooser {
    private static File testChoice;
    private static boolean testMode;

    private FileChooser() {
    }

    /** Test hook: the next choices answer this file instead of showing a chooser. */
    public static synchronized void setTestChoice(@Nullable File choice) {
        testChoice = choice;
        testMode = true;
    }

    @Nullable
    public static VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project,
                                         @Nullable VirtualFile toSelect) {
        System.out.println("[ide] file chooser: " + descriptor.getTitle());
        File chosen;
        synchronized (FileChooser.class) {
            if (testMode || GraphicsEnvironment.isHeadless()) {
                chosen = testChoice;
            } else {
                JFileChooser chooser = new JFileChooser(toSelect == null ? null : toSelect.getPath());
                chooser.setDialogTitle(descriptor.getTitle());
                chooser.setFileSelectionMode(descriptor.isChooseFolders()
                        ? (descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY)
                        : JFileChooser.FILES_ONLY);
                chosen = chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
            }
        }
        return chosen == null ? null : LocalFileSystem.getInstance().refreshAndFindFileByIoFile(chosen);
    }
}
