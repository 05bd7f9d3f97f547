// Stand-in for the IDE's FileEditorState: the saved state of a file editor.
package com.intellij.openapi.fileEditor;

/**
 * Saved state of a file editor (caret, scroll...). {@link #INSTANCE} is the empty state.
 */
public interface FileEditorState {
    FileEditorState INSTANCE = new FileEditorState() {
    };
}
