/*
 * Checkbox-style toggle for the north panel, backed by the stored user settings. The checked state
 * is read from those settings each time it is queried. A click writes the new flag into them and
 * passes them back through the settings service.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.UserSettingsService;
import com.homework.plugin.user.settings.UserSettings;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;

import org.jetbrains.annotations.NotNull;

public class ShowNorthPanel extends ToggleAction {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Asks the platform to run update and the selection check on the event dispatch thread.
        return ActionUpdateThread.EDT;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent anActionEvent) {
        UserSettingsService service = ApplicationManager.getApplication().getService(UserSettingsService.class);
        return service.getUserSettings().isNorthPanelShown();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent anActionEvent, boolean isSelected) {
        UserSettingsService service = ApplicationManager.getApplication().getService(UserSettingsService.class);
        UserSettings userSettings = service.getUserSettings();
        userSettings.setNorthPanelShown(isSelected);
        // The flag is set on the settings object first, and then that same object is handed back
        // through applyUserSettings rather than only being changed in place.
        service.applyUserSettings(userSettings);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);
        e.getPresentation().setText(localizationService.getString("pro.north.panel"));
        // super.update runs after the text is set so ToggleAction can still mark the checkbox from
        // isSelected.
        super.update(e);
    }
}
