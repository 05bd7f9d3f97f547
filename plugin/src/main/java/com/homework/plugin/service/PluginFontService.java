/*
 * Scales three base measures for task condition text by one factor from the user's condition font
 * size setting. The setting is read afresh on each call, so title size, body size and line height
 * always grow or shrink together.
 */
package com.homework.plugin.service;

import com.homework.plugin.user.settings.FontSizeVariant;
import com.intellij.openapi.application.ApplicationManager;

public final class PluginFontService {
    private static final float DEFAULT_CONDITION_FONT_SIZE = 13f;
    private static final float DEFAULT_CONDITION_TITLE_FONT_SIZE = 15f;
    private static final int DEFAULT_CONDITION_LINE_HEIGHT = 20;

    public float getConditionTitleFontSize() {
        return DEFAULT_CONDITION_TITLE_FONT_SIZE *
                getMultiplicationCoefficient(ApplicationManager.getApplication().getService(UserSettingsService.class).getUserSettings().getConditionFontSize());
    }

    public float getConditionFontSize() {
        return DEFAULT_CONDITION_FONT_SIZE *
                getMultiplicationCoefficient(ApplicationManager.getApplication().getService(UserSettingsService.class).getUserSettings().getConditionFontSize());
    }

    public int getConditionLineHeight() {
        return (int) (DEFAULT_CONDITION_LINE_HEIGHT *
                getMultiplicationCoefficient(ApplicationManager.getApplication().getService(UserSettingsService.class).getUserSettings().getConditionFontSize()));
    }

    /**
     * Example: F_150 gives a title of 15 × 1.5 = 22.5, a body of 13 × 1.5 = 19.5 and a line height
     * of 20 × 1.5 = 30. Every listed factor yields a whole-number line height before the int cast.
     * Unlisted variants use 1.
     */
    private float getMultiplicationCoefficient(FontSizeVariant fontSizeVariant) {
        return switch (fontSizeVariant) {
            case F_75 -> 0.75f;
            case DEFAULT -> 1f;
            case F_125 -> 1.25f;
            case F_150 -> 1.5f;
            case F_175 -> 1.75f;
            case F_200 -> 2f;
            default -> 1f;
        };
    }
}
