package com.homework.plugin.analytics.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The exception a log record carried: its class name and message only.
 */
public class Exception {
    /**
     * "class" is a Java keyword, so the field is named clazz and written back as "class" in the
     * JSON.
     */
    @JsonProperty("class")
    private String clazz;
    private String message;

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
