/*
 * Adds one Event payload to the shared AnalyticsMessage context; its constructor forwards the
 * timestamp argument to the base as userTime.
 */
package com.homework.plugin.analytics.dto;

public class EventMessage extends AnalyticsMessage {
    private Event event;

    public EventMessage() {
    }

    public EventMessage(String data, Long timestamp, Long projectSessionId, Long userId, Os os, Sdk sdk, Idea idea, Plugin plugin, String product, Event event) {
        super(data, timestamp, projectSessionId, userId, os, sdk, idea, plugin, product);
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}
