/*
 * Difficulty grades carried by each Task; TaskTree defaults unset game tasks to HARD.
 */
package com.homework.plugin.task;

public enum Complexity {
    UNKNOWN,
    EASY,
    MEDIUM,
    HARD,
    FUTURE
}
