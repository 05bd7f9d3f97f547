// Stand-in for the IDE's EditorEventMulticaster: listeners for changes of every document.
package com.intellij.openapi.editor.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Listeners told about changes of every document.
 */
public class EditorEventMulticaster {
    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();

    public void addDocumentListener(@NotNull DocumentListener listener) {
        documentListeners.add(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        documentListeners.remove(listener);
    }

    /**
     * The IDE's multicaster interface has no fire methods; here Document calls these directly on
     * each change.
     */
    public void fireBeforeDocumentChange(@NotNull DocumentEvent event) {
        for (DocumentListener listener : documentListeners) {
            listener.beforeDocumentChange(event);
        }
    }

    public void fireDocumentChanged(@NotNull DocumentEvent event) {
        for (DocumentListener listener : documentListeners) {
            listener.documentChanged(event);
        }
    }
}
