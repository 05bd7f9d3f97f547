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
 * Picks a file or folder with a Swing file chooser. Without a screen the choice is cancelled.
 */
public final class FileChooser {
    private FileChooser() {
    }

    @Nullable
    public static VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project,
                                         @Nullable VirtualFile toSelect) {
        System.out.println("[ide] file chooser: " + descriptor.getTitle());
        File chosen;
        synchronized (FileChooser.class) {
            if (GraphicsEnvironment.isHeadless()) {
                chosen = null;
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
