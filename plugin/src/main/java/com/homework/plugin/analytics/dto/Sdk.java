package com.homework.plugin.analytics.dto;

/**
 * The project's SDK: its name and version ("not defined" when the project has none).
 */
public class Sdk {
    private String name;
    /**
     * Holds the text "not defined", not null, when the project has no SDK.
     */
    private String version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
