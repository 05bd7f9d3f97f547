package com.homework.plugin.analytics.dto.fiter;

/**
 * A task filter the user applied during an event: which one (quest, level, status, search) and
 * the value chosen.
 */
public abstract class TriggeredFilter {
    private final String name;
    private final String value;

    /**
     * Protected: each filter kind is a subclass that supplies its own name, and both fields are
     * immutable after construction.
     */
    protected TriggeredFilter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
