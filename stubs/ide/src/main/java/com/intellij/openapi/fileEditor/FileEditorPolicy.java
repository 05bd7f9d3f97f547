// Stand-in for the IDE's FileEditorPolicy: whether a provider's editor goes with or replaces the text editor.
package com.intellij.openapi.fileEditor;

/**
 * Whether a provider's editor is shown beside the default text editor or instead of it.
 */
public enum FileEditorPolicy {
    /**
     * Fewer values than the IDE's enum.
     */
    NONE, HIDE_DEFAULT_EDITOR
}
