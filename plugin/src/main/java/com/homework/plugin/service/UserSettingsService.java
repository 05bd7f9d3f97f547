/*
 * Keeps the user's settings in memory, loaded once from PropertiesPersistenceService, and applies
 * edited settings by comparing them with the ones in force before. Callers read a copy through
 * getUserSettings, change it and pass it to applyUserSettings. That method swaps the new object in
 * as current, runs one handler per property to react to changes (color scheme, novice mode, north
 * panel, condition font size, language), and then persists it.
 */
package com.homework.plugin.service;

import com.homework.plugin.log.LoggerService;
import com.homework.plugin.panel.ConditionPanel;
import com.homework.plugin.user.settings.LanguageSettingsVariant;
import com.homework.plugin.user.settings.UserSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.ui.Messages;

import java.util.Objects;
import java.util.logging.Logger;

public final class UserSettingsService {
    private final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication()
            .getService(PersistentStateComponent.class);
    private final Logger LOG = ApplicationManager.getApplication()
            .getService(LoggerService.class).getLogger();
    private final IdeaInterfaceService ideaInterfaceService = ApplicationManager.getApplication()
            .getService(IdeaInterfaceService.class);

    private UserSettings currentUserSettings = settings.getUserSettings();
    /**
     * Both fields start as the same object; each apply moves the old current object here so the
     * handlers can compare against it.
     */
    private UserSettings previousUserSettings = currentUserSettings;


    /**
     * Returns a copy of user settings.
     * @return UserSettings instance.
     */
    public UserSettings getUserSettings() {
        // Returning a copy keeps callers' edits out of currentUserSettings; if the same object
        // came back, previous and new would be identical and no handler would see a change.
        return copy(currentUserSettings);
    }

    /**
     * Takes user settings from UserSettings instance and saves
     * them to settings.
     * @param userSettings settings to be applied.
     */
    public void applyUserSettings(UserSettings userSettings) {
        boolean canApply = true;
        canApply = canApplyLightThemeProperty(userSettings);
        canApply = canApplyNoviceModeProperty(userSettings);
        canApply = canApplyFontSizeProperty(userSettings);
        canApply = canApplyLanguageProperty(userSettings);
        // Each canApply check returns true, so the settings are always taken. previous must be set
        // before current, because every handler compares against previousUserSettings.
        if (canApply) {
            previousUserSettings = currentUserSettings;
            currentUserSettings = userSettings;

            handleLightThemeProperty(currentUserSettings);
            handleNoviceModeProperty(currentUserSettings);
            handleNorthPanelProperty(currentUserSettings);
            handleFontSizeProperty(currentUserSettings);
            handleLanguageProperty(currentUserSettings);

            // Persisted after the handlers run, so their edits to the object, such as reverting
            // novice mode or marking the language chosen, are saved too.
            settings.setUserSettings(currentUserSettings);
        }
    }

    /**
     * Takes effect only until the user has picked a language; it edits the current settings in
     * place and persists them without running any handler.
     */
    public void setDefaultLanguage(LanguageSettingsVariant language) {
        if (!currentUserSettings.isLanguageChosen()) {
            currentUserSettings.setInterfaceLanguage(language);
            settings.setUserSettings(currentUserSettings);
        }
    }

    private boolean canApplyLightThemeProperty(UserSettings userSettings) {
        return true;
    }

    private boolean canApplyNoviceModeProperty(UserSettings userSettings) {
        return true;
    }

    private boolean canApplyFontSizeProperty(UserSettings userSettings) {
        return true;
    }

    private boolean canApplyLanguageProperty(UserSettings userSettings) {
        return true;
    }

    private void handleLightThemeProperty(UserSettings userSettings) {
        if (previousUserSettings.isLightTheme() != userSettings.isLightTheme()) {
            ideaInterfaceService.switchColorScheme(userSettings.isLightTheme());
        }
    }

    /**
     * Switching to novice mode goes straight to NoviceService; leaving it first asks the user to
     * confirm.
     */
    private void handleNoviceModeProperty(UserSettings userSettings) {
        if (previousUserSettings.isNoviceMode() != userSettings.isNoviceMode()) {
            if (!userSettings.isNoviceMode()) {
                var localizationService = ApplicationManager.getApplication()
                        .getService(LocalizationService.class);
                int answer = Messages.showYesNoDialog(
                        localizationService.getString("pro.mode.warning"),
                        localizationService.getString("pro.mode.warning.title"),
                        Messages.getWarningIcon());
                // Any answer but Yes reverts to novice mode and skips switching modes.
                if (answer != Messages.YES) {
                    // userSettings is the same object as currentUserSettings here, so this edit
                    // also changes the current settings, and the declined switch is not persisted.
                    userSettings.setNoviceMode(true);
                    return;
                }
            }
            NoviceService noviceService = ApplicationManager.getApplication().getService(NoviceService.class);
            noviceService.switchMode(userSettings.isNoviceMode());
        }
    }

    private void handleNorthPanelProperty(UserSettings userSettings) {
        if (previousUserSettings.isNorthPanelShown() != userSettings.isNorthPanelShown()) {
            ApplicationManager.getApplication()
                    .getService(IdeaInterfaceService.class)
                    .setNorthPanelShown(userSettings.isNorthPanelShown());

        }
    }

    private void handleFontSizeProperty(UserSettings userSettings) {
        if (previousUserSettings.getConditionFontSize() != userSettings.getConditionFontSize()) {
            ConditionPanel conditionPanel = ApplicationManager.getApplication()
                    .getService(UIRepaintService.class)
                    .getConditionPanel();
            if (Objects.nonNull(conditionPanel)) {
                conditionPanel.refresh();
            }
        }
    }

    private void handleLanguageProperty(UserSettings userSettings) {
        // Set on every apply, even when the language is unchanged, so setDefaultLanguage stops
        // overriding the language from then on.
        userSettings.setLanguageChosen(true);
        if (previousUserSettings.getInterfaceLanguage() != userSettings.getInterfaceLanguage()) {
            LocalizationService localizationService = ApplicationManager.getApplication()
                    .getService(LocalizationService.class);
            // The dialog is posted to run later on the UI thread rather than shown inside the
            // apply call.
            ApplicationManager.getApplication().invokeLater(() -> {
                Messages.showInfoMessage(
                        localizationService.getString("language.change.warning"),
                        localizationService.getString("language.change.warning.title"));
            });

        }
    }

    /**
     * Copies field by field; any UserSettings field not set here keeps its default value in the
     * copy that getUserSettings hands out.
     */
    private UserSettings copy(UserSettings userSettings) {
        UserSettings result = new UserSettings();
        result.setLightTheme(userSettings.isLightTheme());
        result.setNoviceMode(userSettings.isNoviceMode());
        result.setCloseFilesOnTaskChange(userSettings.isCloseFilesOnTaskChange());
        result.setShowTaskCards(userSettings.isShowTaskCards());
        result.setConditionAsPlainText(userSettings.isConditionAsPlainText());
        result.setConditionFont(userSettings.getConditionFont());
        result.setConditionFontSize(userSettings.getConditionFontSize());
        result.setJdkVersion(userSettings.getJdkVersion());
        result.setInterfaceLanguage(userSettings.getInterfaceLanguage());
        result.setLanguageChosen(userSettings.isLanguageChosen());
        result.setNorthPanelShown(userSettings.isNorthPanelShown());
        return result;
    }
}
