// Stand-in for the IDE's FileEditorProvider: makes editors for the files it accepts.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Makes editors for the files it accepts.
 */
public interface FileEditorProvider {

    boolean accept(@NotNull Project project, @NotNull VirtualFile file);

    @NotNull
    FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file);

    default void disposeEditor(@NotNull FileEditor editor) {
        editor.dispose();
    }

    @NotNull
    default FileEditorState readState(@NotNull Element sourceElement, @NotNull Project project, @NotNull VirtualFile file) {
        return FileEditorState.INSTANCE;
    }

    default void writeState(@NotNull FileEditorState state, @NotNull Project project, @NotNull Element targetElement) {
    }

    @NotNull
    String getEditorTypeId();

    @NotNull
    FileEditorPolicy getPolicy();
}
