// Stand-in for the IDE's BackgroundEditorHighlighter: an editor's background highlighting (none in this host).
package com.intellij.codeHighlighting;

/**
 * Background highlighting of an editor; this host runs none.
 */
public interface BackgroundEditorHighlighter {
}
