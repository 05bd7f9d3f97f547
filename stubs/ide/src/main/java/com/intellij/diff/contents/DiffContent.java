// Stand-in for the IDE's DiffContent: one side of a diff, with its text.
package com.intellij.diff.contents;

public class DiffContent {
    private final String text;

    public DiffContent(String text) {
        this.text = text;
    }

    /**
     * The file's text; for a folder, each file below it as a "=== path ===" header and its text.
     */
    public String getText() {
        return text;
    }
}
