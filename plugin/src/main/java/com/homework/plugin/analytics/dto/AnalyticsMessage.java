/*
 * Abstract base for analytics messages, holding the context every message carries: a data string,
 * a user time, the project session and user ids, the OS, SDK, IDE and plugin descriptors, and a
 * product name. Subclasses add the payload, and EventMessage adds one Event. The no-arg
 * constructor and the setters let a message be filled field by field, while the full constructor
 * sets everything at once.
 */
package com.homework.plugin.analytics.dto;

public abstract class AnalyticsMessage {
    private String data;
    private Long userTime;
    private Long projectSessionId;
    private Long userId;
    private Os os;
    private Sdk sdk;
    private Idea idea;
    private Plugin plugin;
    private String product;

    public AnalyticsMessage() {
    }

    /**
     * Arguments follow field order, and EventMessage passes its timestamp argument here as
     * userTime. Any field that is passed null or never set stays null.
     */
    public AnalyticsMessage(String data, Long userTime, Long projectSessionId, Long userId, Os os, Sdk sdk, Idea idea, Plugin plugin, String product) {
        this.data = data;
        this.userTime = userTime;
        this.projectSessionId = projectSessionId;
        this.userId = userId;
        this.os = os;
        this.sdk = sdk;
        this.idea = idea;
        this.plugin = plugin;
        this.product = product;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getUserTime() {
        return userTime;
    }

    public void setUserTime(Long userTime) {
        this.userTime = userTime;
    }

    public Long getProjectSessionId() {
        return projectSessionId;
    }

    public void setProjectSessionId(Long projectSessionId) {
        this.projectSessionId = projectSessionId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Os getOs() {
        return os;
    }

    public void setOs(Os os) {
        this.os = os;
    }

    public Sdk getSdk() {
        return sdk;
    }

    public void setSdk(Sdk sdk) {
        this.sdk = sdk;
    }

    public Idea getIdea() {
        return idea;
    }

    public void setIdea(Idea idea) {
        this.idea = idea;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
