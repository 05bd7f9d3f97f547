/*
 * Holds the parsed body of a successful run, with one result per job kind plus an error code
 * string and a game URL. Job results share the abstract TaskJobResult base. Compilation results
 * extend it, and execution and validation results extend compilation results, so they also carry
 * compilation status, output and errors. Style-check results extend the base directly. Fields
 * absent from the body stay null when boxed and 0 when primitive.
 */
package com.homework.plugin.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Describes a task run result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskRunResult {
    /**
     * A body that omits a job's result leaves that field null, so each of these four needs a null
     * check before use.
     */
    public TaskExecutionResult executionResult;
    public TaskValidationResult validationResult;
    public TaskStyleCheckResult styleCheckResult;
    public TaskCompilationResult compilationResult;
    /**
     * A plain string here, unlike the typed JarErrorCode field of TaskErrorResult.
     */
    public String errorCode;
    public String gameUrl;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class TaskJobResult {

        public Integer id;
        public TaskJobType type;
        public String taskKey;
        public Integer duration;
        public TaskJobResultStatus status;
        public PremiumRequired premiumRequired;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public enum TaskJobType {
            UNKNOWN,
            COMPILATION,
            EXECUTION, //run task
            VALIDATION,
            STYLE_CHECK,
            GWT_PUBLISH,
            SQL_EXECUTION
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public enum TaskJobResultStatus {
            UNKNOWN,
            SUCCESS,
            TIMEOUT,
            ERROR,
            PREMIUM_REQUIRED
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaskCompilationResult extends TaskJobResult {
        /**
         * Boxed, so a missing value reads as null rather than false.
         */
        public Boolean compilationStatus;
        public String compilationOutput;
        public TaskCompilationErrorInfo[] compilationErrors;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class TaskCompilationErrorInfo {
            /**
             * These long positions and codes read as 0 when the JSON leaves them out.
             */
            public long failCode;
            public String compilerCode;
            public String compilerMessage;
            public String fileName;
            public long errorPosition;
            public long errorColumn;
            public long errorLine;
            public long startPosition;
            public long endPosition;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaskExecutionResult extends TaskCompilationResult {

        public Boolean executionStatus;
        public String executionOutput;
        public String executionErrorOutput;
        public TaskExecutionErrorInfo[] executionErrors;

        public static class TaskExecutionErrorInfo {
            public String exceptionClassName;
            public String trace;
            public long lineNumber;
            public String fileName;
            public String methodName;
            public String recommendation;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaskValidationResult extends TaskCompilationResult {
        public Boolean validationStatus;
        public TaskValidationRequirementInfo[] validationRequirements;
        public Integer rewardDarkMatter;
        public Integer yourAttempts;
        public Double averageAttempts;
        public Integer youBetterThen;
        public Integer userSolvedCount;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaskStyleCheckResult extends TaskJobResult {
        public Boolean stylecheckStatus;
        public String stylecheckOutput;
        public TaskStyleCheckErrorInfo[] stylecheckErrors;

        public static class TaskStyleCheckErrorInfo {
            public String fileName;
            public String source;
            public String falureKey;
            public String severity;
            public long line;
            public long column;
            public String message;
            public PremiumRequired premiumRequired;
        }
    }
}
