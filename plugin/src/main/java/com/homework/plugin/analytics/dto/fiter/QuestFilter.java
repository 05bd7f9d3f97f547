/*
 * Triggered filter whose name is fixed to "quest"; the caller supplies only its value.
 */
package com.homework.plugin.analytics.dto.fiter;

public class QuestFilter extends TriggeredFilter {
    public QuestFilter(String value) {
        super("quest", value);
    }
}
