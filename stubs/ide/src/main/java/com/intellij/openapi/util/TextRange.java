// Stand-in for the IDE's TextRange: a start and end offset in a text.
package com.intellij.openapi.util;

/**
 * Range of offsets [start, end) in a text.
 */
public class TextRange {
    private final int startOffset;
    private final int endOffset;

    public TextRange(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public static TextRange from(int offset, int length) {
        return new TextRange(offset, offset + length);
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    @Override
    public String toString() {
        return "(" + startOffset + "," + endOffset + ")";
    }
}
