/*
 * Holds a task summary typed with the task package's TaskStatus, Complexity, Teacher and
 * Quest.QuestIdentifier, not the nested enums of TaskConditionInfo; difficulty carries the
 * Complexity value.
 */
package com.homework.plugin.client.dto;

import com.homework.plugin.task.Complexity;
import com.homework.plugin.task.Quest;
import com.homework.plugin.task.TaskStatus;
import com.homework.plugin.task.Teacher;

/**
 * Identifies the task entity
 */
public class TaskInfo {
    public String key;
    public Teacher teacher;
    public TaskStatus status;
    public Integer reward;
    public String title;
    public Integer level;
    public String levelTitle;
    public Integer lesson;
    public Double rating;
    public Complexity difficulty;
    public Quest.QuestIdentifier questKey;
    public String questTitle;
    public PremiumRequired premiumRequired;
}
