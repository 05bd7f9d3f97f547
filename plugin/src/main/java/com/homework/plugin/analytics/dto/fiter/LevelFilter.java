/*
 * Triggered filter whose name is fixed to "level"; the caller supplies only its value.
 */
package com.homework.plugin.analytics.dto.fiter;

public class LevelFilter extends TriggeredFilter {
    public LevelFilter(String value) {
        super("level", value);
    }
}
