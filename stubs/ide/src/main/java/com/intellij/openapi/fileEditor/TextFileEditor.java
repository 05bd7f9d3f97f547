// Stand-in for the IDE's text file editor: a plain text area over a file's Document.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows and edits a file's text; edits go into the file's document and are written on save.
 */
public class TextFileEditor implements FileEditor {
    private final VirtualFile file;
    private final Editor editor;
    private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();

    public TextFileEditor(@NotNull VirtualFile file, @NotNull Document document) {
        this.file = file;
        this.editor = EditorFactory.getInstance().createEditor(document);
        editor.getContentComponent().setEnabled(true);
        ((javax.swing.text.JTextComponent) editor.getContentComponent()).setEditable(file.isWritable());
    }

    @Override
    @NotNull
    public VirtualFile getFile() {
        return file;
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return editor.getComponent();
    }

    @Override
    @Nullable
    public JComponent getPreferredFocusedComponent() {
        return editor.getContentComponent();
    }

    @Override
    @NotNull
    public String getName() {
        return "Text";
    }

    @Override
    public void setState(@NotNull FileEditorState state) {
    }

    @Override
    public boolean isModified() {
        return FileDocumentManager.getInstance().isDocumentUnsaved(editor.getDocument());
    }

    @Override
    public boolean isValid() {
        return file.isValid();
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    @Nullable
    public FileEditorLocation getCurrentLocation() {
        return null;
    }

    @Override
    public void dispose() {
        EditorFactory.getInstance().releaseEditor(editor);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getUserData(@NotNull Key<T> key) {
        return (T) userData.get(key);
    }

    @Override
    public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
        if (value == null) {
            userData.remove(key);
        } else {
            userData.put(key, value);
        }
    }
}
