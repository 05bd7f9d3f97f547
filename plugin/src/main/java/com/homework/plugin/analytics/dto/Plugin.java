/*
 * A mutable pair of strings. Both stay null until their setters run, and nothing checks the format
 * of the version.
 */
package com.homework.plugin.analytics.dto;

/**
 * The plug-in's type and major.minor version.
 */
public class Plugin {
    private String type;
    private String version;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
