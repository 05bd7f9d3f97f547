/*
 * Contract for the settings enums: each supplies its label for display.
 */
package com.homework.plugin.user.settings;

public interface UserSettingsVariant {
    String getDisplayedName();
}
