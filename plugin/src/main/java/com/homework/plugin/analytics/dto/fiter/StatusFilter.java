/*
 * Triggered filter whose name is fixed to "status"; the caller supplies only its value.
 */
package com.homework.plugin.analytics.dto.fiter;

public class StatusFilter extends TriggeredFilter {
    public StatusFilter(String value) {
        super("status", value);
    }
}
