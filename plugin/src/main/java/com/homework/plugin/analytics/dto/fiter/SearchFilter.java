/*
 * Triggered filter whose name is fixed to "search"; the caller supplies only its value.
 */
package com.homework.plugin.analytics.dto.fiter;

public class SearchFilter extends TriggeredFilter {
    public SearchFilter(String value) {
        super("search", value);
    }
}
