package com.homework.plugin.dto.statistic;

/**
 * Where a task event comes from.
 */
public enum TaskEventSource {
    /**
     * UNKNOWN is declared first, so its ordinal is 0.
     */
    UNKNOWN,
    PLUGIN
}
