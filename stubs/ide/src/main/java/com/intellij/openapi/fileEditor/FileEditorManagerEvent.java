// Stand-in for the IDE's FileEditorManagerEvent: the editor selection moved from one file to another.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selected editor changed from {@code oldFile} to {@code newFile} (either may be null).
 */
public class FileEditorManagerEvent {
    private final VirtualFile oldFile;
    private final VirtualFile newFile;

    /**
     * Drops the manager; the IDE's event also returns it and the editors.
     */
    public FileEditorManagerEvent(@NotNull FileEditorManager manager, @Nullable VirtualFile oldFile, @Nullable VirtualFile newFile) {
        this.oldFile = oldFile;
        this.newFile = newFile;
    }

    @Nullable
    public VirtualFile getOldFile() {
        return oldFile;
    }

    @Nullable
    public VirtualFile getNewFile() {
        return newFile;
    }
}
