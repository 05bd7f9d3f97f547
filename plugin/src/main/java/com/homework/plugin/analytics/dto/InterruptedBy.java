/*
 * Lists why a tracked action stopped early. @JsonValue makes Jackson write each constant as its
 * lowercase text, so INTERNET_CONNECTION becomes "internet_connection".
 */
package com.homework.plugin.analytics.dto;

import com.fasterxml.jackson.annotation.JsonValue;

public enum InterruptedBy {
    USER("user"),
    INTERNET_CONNECTION("internet_connection"),
    SERVER("server"),
    INTERNAL_ISSUE("internal_issue");

    private final String stringValue;

    InterruptedBy(final String s) {
        stringValue = s;
    }

    @JsonValue
    public String toString() {
        return stringValue;
    }
}
