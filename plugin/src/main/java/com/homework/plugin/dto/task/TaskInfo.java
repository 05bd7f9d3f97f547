package com.homework.plugin.dto.task;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.homework.plugin.client.dto.JarErrorCode;
import com.homework.plugin.client.dto.PremiumRequired;
import com.homework.plugin.task.Complexity;
import com.homework.plugin.task.ContentTaskType;
import com.homework.plugin.task.TaskStatus;
import com.homework.plugin.task.Teacher;

/**
 * A task as the old versions read it from /tasks and /tasks/task{key}. An error answer parses
 * into the same type with only code set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskInfo {
    public String key;
    public String title;
    public String description;
    /**
     * Boxed, so a reward absent from the answer stays null instead of 0.
     */
    public Integer reward;
    public Teacher teacher;
    public Complexity complexity;
    public ContentTaskType type;
    public TaskStatus userStatus;
    public PremiumRequired premiumRequired;
    public TaskQuestInfo quest;
    /**
     * Non-null only in an error answer, where the other fields stay null, so check this first.
     */
    public JarErrorCode code;

    /**
     * The quest, level and lesson the task belongs to.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaskQuestInfo {
        public String key;
        public String title;
        /**
         * Boxed like reward, so a missing level or lesson reads as null.
         */
        public Integer level;
        public Integer lesson;
    }
}
