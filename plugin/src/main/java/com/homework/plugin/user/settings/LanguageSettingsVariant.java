/*
 * Interface languages labelled in their own script and spelling; which ones are offered depends on
 * the plugin's product property.
 */
package com.homework.plugin.user.settings;

import com.homework.plugin.service.PluginPropertiesService;
import com.intellij.openapi.application.ApplicationManager;

public enum LanguageSettingsVariant implements UserSettingsVariant {
    ENGLISH("English"),
    UKRAINIAN("Українська"),
    RUSSIAN("Русский"),
    GERMAN("Deutsch"),
    SPANISH("Español"),
    FRENCH("Français"),
    ITALIAN("Italiano"),
    POLISH("Polski"),
    PORTUGUESE("Português");

    private final String name;

    LanguageSettingsVariant(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayedName() {
        return this.name;
    }

    /**
     * Builds a new array on each call: one product value gets English, Ukrainian and Russian, any
     * other gets English plus six European languages.
     */
    public static LanguageSettingsVariant[] getAvailableValues() {
        PluginPropertiesService propertiesService =
                ApplicationManager.getApplication().getService(PluginPropertiesService.class);
        String product = propertiesService.getProperty("product");
        // Calling equals on the literal keeps a null property from throwing, so null falls to the
        // second list.
        if ("javarush".equals(product)) {
            return new LanguageSettingsVariant[]{ENGLISH, UKRAINIAN, RUSSIAN};
        }
        return new LanguageSettingsVariant[]{ENGLISH, GERMAN, SPANISH, FRENCH, ITALIAN, POLISH, PORTUGUESE};
    }
}
