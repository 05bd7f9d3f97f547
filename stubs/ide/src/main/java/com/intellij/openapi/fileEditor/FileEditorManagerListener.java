// Stand-in for the IDE's FileEditorManagerListener: hears files being opened, closed and selected.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

/**
 * Hears the file editor manager open, close and select files; published on the project's message bus.
 */
public interface FileEditorManagerListener {
    Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = Topic.create("file editor events", FileEditorManagerListener.class);

    default void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
    }

    default void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
    }

    default void selectionChanged(@NotNull FileEditorManagerEvent event) {
    }
}
