/*
 * Mutable record of one task, copied field by field from a TaskInfo by TaskTree, which afterwards
 * changes only its status through refreshTaskStatuses. That conversion leaves requirements,
 * condition and conditionHtml unset, so they stay null unless given through the full constructor
 * or setters. equals and hashCode are not overridden, so identity decides equality, and TaskTree's
 * HashSet keeps two distinct tasks even when their keys match.
 */
package com.homework.plugin.task;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.homework.plugin.client.dto.PremiumRequired;
import com.homework.plugin.client.dto.TaskValidationRequirementInfo;

public class Task {

    /**
     * Lookups in TaskTree call equals on this value, so every task held in a tree needs a non-null
     * key.
     */
    private String key;
    private Teacher teacher;
    private TaskStatus taskStatus;
    private int reward;
    private String title;
    private String questTitle;
    private int level;
    private int lesson;
    private double rating;
    private Complexity complexity;
    private TaskValidationRequirementInfo[] requirements;
    private String condition;
    private String conditionHtml;
    private PremiumRequired premiumRequired;

    public Task() {
    }

    /**
     * Assigns every argument directly, arrays and objects included, with no copying and no null
     * checks.
     */
    public Task(String key, Teacher teacher, TaskStatus taskStatus, int reward, String title, String questTitle, int level, int lesson, double rating, Complexity complexity, TaskValidationRequirementInfo[] requirements, String condition, String conditionHtml, PremiumRequired premiumRequired) {
        this.key = key;
        this.teacher = teacher;
        this.taskStatus = taskStatus;
        this.reward = reward;
        this.title = title;
        this.questTitle = questTitle;
        this.level = level;
        this.lesson = lesson;
        this.rating = rating;
        this.complexity = complexity;
        this.requirements = requirements;
        this.condition = condition;
        this.conditionHtml = conditionHtml;
        this.premiumRequired = premiumRequired;
    }

    public String getKey() {
        return key;
    }

    @JsonIgnore
    public String getNormalizedKey() {
        // Requires a non-null key, since contains is called on it straight away.
        String taskKey = key;
        // replaceFirst drops the first ".big" and everything after it, e.g. "a.b.big.part2"
        // becomes "a.b"; the contains check only skips the regex when the text is absent.
        if (taskKey.contains("big")) {
            taskKey = taskKey.replaceFirst("\\.big.*", "");
        }
        // Runs on the already trimmed key, so "a.b.part3" becomes "a.b"; a "big" or "part" with no
        // dot before it, as in "bigtask", passes the check but leaves the key unchanged.
        if (taskKey.contains("part")) {
            taskKey = taskKey.replaceFirst("\\.part.*", "");
        }
        return taskKey;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestTitle() {
        return questTitle;
    }

    public void setQuestTitle(String questTitle) {
        this.questTitle = questTitle;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLesson() {
        return lesson;
    }

    public void setLesson(int lesson) {
        this.lesson = lesson;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public Complexity getComplexity() {
        return complexity;
    }

    public void setComplexity(Complexity complexity) {
        this.complexity = complexity;
    }

    public TaskValidationRequirementInfo[] getRequirements() {
        return requirements;
    }

    public void setRequirements(TaskValidationRequirementInfo[] requirements) {
        this.requirements = requirements;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getConditionHtml() {
        return conditionHtml;
    }

    public void setConditionHtml(String conditionHtml) {
        this.conditionHtml = conditionHtml;
    }

    public PremiumRequired getPremiumRequired() {
        return premiumRequired;
    }

    public void setPremiumRequired(PremiumRequired premiumRequired) {
        this.premiumRequired = premiumRequired;
    }
}
