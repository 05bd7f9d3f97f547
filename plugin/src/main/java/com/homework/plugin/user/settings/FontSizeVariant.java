/*
 * Size choices for task condition text, where each label is a fixed percentage except DEFAULT,
 * which is localized.
 */
package com.homework.plugin.user.settings;

import com.homework.plugin.service.LocalizationService;
import com.intellij.openapi.application.ApplicationManager;

public enum FontSizeVariant implements UserSettingsVariant {
    DEFAULT("Default"),
    F_75("75 %"),
    F_125("125 %"),
    F_150("150 %"),
    F_175("175 %"),
    F_200("200 %");

    private final String name;

    FontSizeVariant(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayedName() {
        // Only DEFAULT goes through LocalizationService, on every call, so it needs a running IDE
        // application; F_150, for instance, returns "150 %" directly.
        if (this == DEFAULT) {
            LocalizationService localizationService = ApplicationManager.getApplication()
                    .getService(LocalizationService.class);
            return localizationService.getString("settings.font.default");
        }
        return this.name;
    }
}
