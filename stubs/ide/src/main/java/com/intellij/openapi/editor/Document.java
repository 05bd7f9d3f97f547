// Stand-in for the IDE's Document: the editable text of a file, with change listeners.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Editable text. Every change is told to this document's listeners and to the
 * {@link EditorFactory}'s event multicaster.
 */
public class Document {
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    private String text;
    private long modificationStamp;

    public Document(@NotNull CharSequence text) {
        this.text = text.toString();
    }

    @NotNull
    public String getText() {
        return text;
    }

    public long getModificationStamp() {
        return modificationStamp;
    }

    /**
     * Unlike the IDE, which only allows a document change inside a write action, this stub runs
     * setText from any thread without that check.
     */
    public void setText(@NotNull CharSequence newText) {
        String old = text;
        if (old.equals(newText.toString())) {
            return;
        }
        DocumentEvent event = new DocumentEvent(this, old, newText.toString());
        for (DocumentListener listener : listeners) {
            listener.beforeDocumentChange(event);
        }
        EditorFactory.getInstance().getEventMulticaster().fireBeforeDocumentChange(event);
        text = newText.toString();
        modificationStamp++;
        for (DocumentListener listener : listeners) {
            listener.documentChanged(event);
        }
        EditorFactory.getInstance().getEventMulticaster().fireDocumentChanged(event);
    }

    public void addDocumentListener(@NotNull DocumentListener listener) {
        listeners.add(listener);
    }
}
