/*
 * Holds a user's solution: its files, last update time, input data and the job kinds to use from
 * Runner2JobType, whose constant names differ from TaskRunResult's TaskJobType.
 */
package com.homework.plugin.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

/**
 * Data about user's solution for a task.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskRunUserSolution {
    public TaskFileInfo[] files;
    public Date updatedTime;
    public String inputData;
    public List<Runner2JobType> jobTypes;

    public enum Runner2JobType {
        UNKNOWN,
        EXECUTE,
        VALIDATE,
        STYLE_CHECK,
        COMPILE,
        SQL_EXECUTE
    }
}
