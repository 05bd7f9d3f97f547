package com.homework.plugin.dto.statistic;

/**
 * What a task event reports; the plug-in sends only ACTIVE (time spent on an open task).
 */
public enum TaskActionType {
    /**
     * UNKNOWN is declared first, so its ordinal is 0.
     */
    UNKNOWN,
    ACTIVE
}
