package com.homework.plugin.dto.task.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A task's files: its template, its correct solution, or a user's saved solution.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskTemplateInfo {
    /**
     * Left null, not empty, when the answer has no files field.
     */
    public TaskFileInfo[] files;
}
