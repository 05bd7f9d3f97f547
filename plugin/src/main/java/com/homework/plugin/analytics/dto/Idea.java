/*
 * Describes the IDE side of an analytics message: a version string, an integer baseline, a Java
 * vendor and version string, and the color scheme name. It is a plain mutable holder with a no-arg
 * constructor and setters, so every field stays null until set.
 */
package com.homework.plugin.analytics.dto;

public class Idea {
    private String version;
    private Integer baseline;
    private String javaVendorVersion;
    private String colorSchema;

    public Idea() {
    }

    public Idea(String version, Integer baseline, String javaVendorVersion, String colorSchema) {
        this.version = version;
        this.baseline = baseline;
        this.javaVendorVersion = javaVendorVersion;
        this.colorSchema = colorSchema;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getBaseline() {
        return baseline;
    }

    public void setBaseline(Integer baseline) {
        this.baseline = baseline;
    }

    public String getJavaVendorVersion() {
        return javaVendorVersion;
    }

    public void setJavaVendorVersion(String javaVendorVersion) {
        this.javaVendorVersion = javaVendorVersion;
    }

    public String getColorSchema() {
        return colorSchema;
    }

    public void setColorSchema(String colorSchema) {
        this.colorSchema = colorSchema;
    }
}
