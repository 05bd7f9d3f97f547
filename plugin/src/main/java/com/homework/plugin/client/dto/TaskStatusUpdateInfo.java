/*
 * Pairs a task key with a status from the task package's TaskStatus, skipping unknown JSON
 * properties.
 */
package com.homework.plugin.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.homework.plugin.task.TaskStatus;

/**
 * Data about task status update.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskStatusUpdateInfo {
    public String key;
    public TaskStatus status;
}
