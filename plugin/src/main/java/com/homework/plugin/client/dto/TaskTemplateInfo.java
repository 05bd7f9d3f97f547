/*
 * Holds a task's starting files, input data and update time, plus its execution and style-check
 * types from the two nested enums.
 */
package com.homework.plugin.client.dto;

import java.util.Date;

/**
 * Template data of a task.
 */
public class TaskTemplateInfo {
    public TaskFileInfo[] files;
    public String inputData;
    public ContentTaskExecutionType executionType;
    public ContentTaskStyleCheckType styleCheckType;
    public Date updatedTime;

    public enum ContentTaskExecutionType {
        UNKNOWN,
        ALLOW,
        DENY,
        PUBLISH,
        SQL
    }

    public enum ContentTaskStyleCheckType {
        UNKNOWN,
        ALLOW,
        DENY
    }
}
