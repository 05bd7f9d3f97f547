/*
 * Lifecycle states of a task; TaskTree.Filter maps each state into display buckets.
 */
package com.homework.plugin.task;

public enum TaskStatus {

    UNKNOWN,
    ASSIGNED,
    IN_PROGRESS,
    SOLVED_FINAL,
    ASSIGNED_HIDDEN,
    PREASSIGNED,
    RESTRICTED,
    DISABLED,
    SOLVED;

    /**
     * Only ASSIGNED and IN_PROGRESS count; a null status returns false.
     */
    public static boolean isAvailableForUser(TaskStatus taskStatus) {
        return taskStatus == ASSIGNED || taskStatus == IN_PROGRESS;
    }
}
