package com.homework.plugin.dto.statistic;

/**
 * The body of POST /events/task: the task, whether the user was active on it during the last
 * minute, and the user's time zone offset in hours (e.g. 5.5).
 */
public class TaskEventManageInfo {
    public TaskActionType actionType;
    public String taskId;
    public TaskEventSource eventSource;
    public boolean isActive;
    /**
     * A double rather than an int, so half-hour offsets such as 5.5 keep their fraction.
     */
    public double zoneOffset;
}
