/*
 * JDK version choices, whose labels join a version number with a localized suffix.
 */
package com.homework.plugin.user.settings;

import com.homework.plugin.service.LocalizationService;
import com.intellij.openapi.application.ApplicationManager;

public enum JdkVersionVariant implements UserSettingsVariant {
    /**
     * The trailing space in each name separates the number from the suffix, giving "13 " followed
     * by the settings.jdk.version text.
     */
    JDK13("13 "),
    JDK17("17 ");

    private final String name;

    JdkVersionVariant(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayedName() {
        LocalizationService localizationService = ApplicationManager.getApplication()
                .getService(LocalizationService.class);
        return name + localizationService.getString("settings.jdk.version");
    }
}
