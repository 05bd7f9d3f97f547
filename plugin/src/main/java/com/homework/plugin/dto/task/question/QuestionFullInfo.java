package com.homework.plugin.dto.task.question;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.dto.task.common.TaskTemplateInfo;

/**
 * A help question from /questions/question{kid}: the task it is about and the solution the user
 * attached to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionFullInfo {
    public TaskInfo taskInfo;
    /**
     * Null when the answer has no taskSolutionInfo, so check it before reading userSolution.
     */
    public TaskSolutionInfo taskSolutionInfo;

    /**
     * Unknown fields are skipped, so only userSolution is read from this object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaskSolutionInfo {
        public TaskTemplateInfo userSolution;
    }
}
