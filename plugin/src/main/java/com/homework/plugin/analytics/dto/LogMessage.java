package com.homework.plugin.analytics.dto;

/**
 * A log record sent to analytics: its level, text, the project folder, where it was logged and
 * the exception it carried, if any.
 */
public class LogMessage extends AnalyticsMessage {
    /**
     * Any of these left null is omitted from the JSON by AnalyticsService's mapper.
     */
    private String level;
    private String message;
    private String userDir;
    private Source source;
    /**
     * This is the dto Exception from this package, not java.lang.Exception; it is null when the
     * record carried none.
     */
    private Exception exception;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserDir() {
        return userDir;
    }

    public void setUserDir(String userDir) {
        this.userDir = userDir;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
