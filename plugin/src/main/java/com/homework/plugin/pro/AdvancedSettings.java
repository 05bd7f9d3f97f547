/*
 * Menu action that opens the advanced settings popup, labelled from localized text.
 */
package com.homework.plugin.pro;

import com.homework.plugin.popup.PluginPopupFactory;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginRegistry;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.popup.JBPopup;

import org.jetbrains.annotations.NotNull;

public class AdvancedSettings extends PluginAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        final JBPopup advancedSettingsPopup = PluginPopupFactory.getInstance().createAdvancedSettingsPopup();
        // The popup is registered before it is shown, so code that calls cancelActivePopup, such
        // as the novice warning at startup, can close it.
        ApplicationManager.getApplication().getService(PluginRegistry.class).setActivePopup(advancedSettingsPopup);
        advancedSettingsPopup.showInFocusCenter();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // The label is re-read on each update, so it follows the current localization.
        e.getPresentation().setText(ApplicationManager.getApplication().getService(LocalizationService.class).getString("settings.settings"));
    }
}
