// Stand-in for the IDE's FileEditor: one editor of an open file, with its Swing component.
package com.intellij.openapi.fileEditor;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editor of an open file: the component shown for it and its state.
 */
public interface FileEditor extends UserDataHolder, Disposable {

    @NotNull
    JComponent getComponent();

    @Nullable
    JComponent getPreferredFocusedComponent();

    @NotNull
    String getName();

    @NotNull
    default FileEditorState getState(@NotNull FileEditorStateLevel level) {
        return FileEditorState.INSTANCE;
    }

    void setState(@NotNull FileEditorState state);

    boolean isModified();

    boolean isValid();

    default void selectNotify() {
    }

    default void deselectNotify() {
    }

    void addPropertyChangeListener(@NotNull PropertyChangeListener listener);

    void removePropertyChangeListener(@NotNull PropertyChangeListener listener);

    @Nullable
    default BackgroundEditorHighlighter getBackgroundHighlighter() {
        return null;
    }

    @Nullable
    FileEditorLocation getCurrentLocation();

    @Nullable
    default StructureViewBuilder getStructureViewBuilder() {
        return null;
    }

    /** The file this editor shows, if it shows one. */
    @Nullable
    default VirtualFile getFile() {
        return null;
    }
}
