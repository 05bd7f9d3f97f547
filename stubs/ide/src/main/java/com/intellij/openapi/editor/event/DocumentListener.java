// Stand-in for the IDE's DocumentListener: hears document text changes.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

/**
 * Hears document text changes.
 */
public interface DocumentListener {
    default void beforeDocumentChange(@NotNull DocumentEvent event) {
    }

    default void documentChanged(@NotNull DocumentEvent event) {
    }
}
