/*
 * Describes one validation requirement with its status, text and premium tier, plus a
 * recommendation that has its own text, teacher and tier and may be null. Arrays of it appear in
 * TaskConditionInfo and in validation results.
 */
package com.homework.plugin.client.dto;

/**
 * Information about a validation requirement of a task.
 */
public class TaskValidationRequirementInfo {
    public TaskValidationRequirementStatus status;
    public String description;
    public PremiumRequired premiumRequired;
    public TaskValidationRequirementRecommendationInfo recommendation;

    public enum TaskValidationRequirementStatus {
        UNKNOWN,
        SUCCESS,
        FAILED
    }

    public static class TaskValidationRequirementRecommendationInfo {
        public String description;
        public String teacher;
        public PremiumRequired premiumRequired;
    }
}
