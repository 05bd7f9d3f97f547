// Stand-in for the IDE's Editor: a text editor showing a document.
package com.intellij.openapi.editor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A text editor showing a document.
 */
public interface Editor {
    @NotNull
    Document getDocument();

    /** The component that holds the text (keys and mouse go here). */
    @NotNull
    JComponent getContentComponent();

    @NotNull
    JComponent getComponent();
}
