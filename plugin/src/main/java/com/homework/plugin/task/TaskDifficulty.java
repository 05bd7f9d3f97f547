/*
 * Single-constant enum whose only value, MEDIUM, has ordinal zero.
 */
package com.homework.plugin.task;

public enum TaskDifficulty {
    MEDIUM
}
