/*
 * Holds the full description of one task as plain public fields, including its condition text and
 * HTML, its requirements and its premium tier. It declares its own LanguageInfo, TaskStatus,
 * ContentTaskType and Complexity enums and a TaskQuestInfo holder for the quest. Inside this class
 * the names TaskStatus and Complexity refer to these nested enums, not to the enums in the task
 * package that TaskInfo uses.
 */
package com.homework.plugin.client.dto;

import java.util.Map;

/**
 * Identifies the task entity
 */
public class TaskConditionInfo {
    public Integer id;
    public String key;
    public Map<String, String> alternatives;
    public ContentTaskType type;
    public String pictureUrl;
    public String title;
    public String description;
    public LanguageInfo language;
    public String teacher;
    public Integer reward;
    public Complexity complexity;
    public Double rating;
    public TaskStatus userStatus;
    public TaskQuestInfo quest;
    public PremiumRequired premiumRequired;
    public String condition;
    public String conditionHtml;
    public String videoLink;
    /**
     * Reuses the requirement type that TaskValidationResult also carries in
     * validationRequirements.
     */
    public TaskValidationRequirementInfo[] requirements;
    /**
     * These two primitive fields read as 0 when never set, while the boxed fields above stay null.
     */
    public double averageAttempt;
    public int totalSolved;

    @SuppressWarnings("unused")
    public enum LanguageInfo {
        UNKNOWN,
        ENGLISH,
        GERMAN,
        SPANISH,
        HINDI,
        FRENCH,
        PORTUGUESE,
        POLISH,
        BENGALI,
        PUNJABI,
        CHINESE,
        ITALIAN,
        INDONESIAN,
        MARATHI,
        TAMIL,
        TELUGU,
        JAPANESE,
        KOREAN,
        URDU,
        TAIWANESE,
        NETHERLANDS,
        RUSSIAN,
        UKRAINIAN
    }

    @SuppressWarnings("unused")
    public enum TaskStatus {
        UNKNOWN,
        ASSIGNED,
        IN_PROGRESS,
        SOLVED_FINAL,
        ASSIGNED_HIDDEN,
        PREASSIGNED,
        RESTRICTED,
        DISABLED,
        SOLVED
    }

    @SuppressWarnings("unused")
    public enum ContentTaskType {
        UNKNOWN,
        TYPING,
        PRACTIC,
        HOMEWORK,
        BONUS,
        BIG_PROJECT,
        VIDEO,
        PAIR_WORK,
        GWT_GRAPHIC,
        PROJECT,
        TUTORIAL,
        WEBINAR,
        PYTHON,
        DOCKER,
        SQL,
        C_SHARP
    }

    @SuppressWarnings("unused")
    public enum Complexity {
        UNKNOWN,
        EASY,
        MEDIUM,
        HARD,
        FUTURE
    }
    
    @SuppressWarnings("unused")
    private static class TaskQuestInfo {
        public Integer id;
        public String key;
        public String title;
        public Integer level;
        public Integer lesson;
        public String lectureKey;
    }
}
