// Stand-in for the IDE's HighlightSeverity: how strongly an annotation is shown.
package com.intellij.lang.annotation;

public class HighlightSeverity {
    public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

    private final String name;

    /**
     * The value is ignored in this stub; the IDE keeps it to order and compare severities.
     */
    public HighlightSeverity(String name, int value) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
