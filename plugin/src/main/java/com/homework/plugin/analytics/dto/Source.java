package com.homework.plugin.analytics.dto;

/**
 * Where a log record was written: the class and, if known, the line.
 */
public class Source {
    private String className;
    /**
     * Boxed so that an unknown line stays null. There are no setters, so both values are fixed
     * when the object is built.
     */
    private Integer line;

    public Source(String className, Integer line) {
        this.className = className;
        this.line = line;
    }

    public String getClassName() {
        return className;
    }

    public Integer getLine() {
        return line;
    }
}
