// Stand-in for the IDE's FileEditorLocation: a place inside a file editor.
package com.intellij.openapi.fileEditor;

/**
 * A place inside a file editor.
 */
public interface FileEditorLocation {
}
