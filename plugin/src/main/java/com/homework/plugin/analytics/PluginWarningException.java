package com.homework.plugin.analytics;

/**
 * Attached to a warning log record so that it carries a stack trace (where the warning came from)
 * without anything having gone wrong.
 */
public class PluginWarningException extends Exception {

    public PluginWarningException() {
        // Fixed text: the stack trace, not the message, carries the information.
        super("plugin warning");
    }
}
