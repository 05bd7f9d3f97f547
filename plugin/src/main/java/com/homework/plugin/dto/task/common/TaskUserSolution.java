package com.homework.plugin.dto.task.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.homework.plugin.client.dto.TaskRunUserSolution.Runner2JobType;

import java.util.List;

/**
 * The user's files sent to /tasks/task{key}/run, with the jobs to run on them (none: the server
 * validates).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskUserSolution {
    public TaskFileInfo[] files;
    /**
     * May be null as well as empty, so check before iterating.
     */
    public List<Runner2JobType> jobTypes;
}
