// Stand-in for the IDE's DocumentEvent: a document's text changed.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

import org.jetbrains.annotations.NotNull;

/**
 * A document's text changed from {@code oldText} to {@code newText}.
 */
public class DocumentEvent {
    private final Document document;
    private final String newText;

    public DocumentEvent(@NotNull Document document, @NotNull String oldText, @NotNull String newText) {
        this.document = document;
        this.newText = newText;
    }

    @NotNull
    public Document getDocument() {
        return document;
    }

    @NotNull
    public CharSequence getNewFragment() {
        // The whole new text, not only the changed part as in the IDE.
        return newText;
    }
}
