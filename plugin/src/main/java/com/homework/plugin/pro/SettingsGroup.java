/*
 * Action group whose only custom behaviour is to set the localized 'pro.settings' label and the
 * settings icon on each update. Its child actions and their handling come from DefaultActionGroup.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;

import org.jetbrains.annotations.NotNull;

public class SettingsGroup extends DefaultActionGroup {

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);
        e.getPresentation().setText(localizationService.getString("pro.settings"));
        e.getPresentation().setIcon(IconUtil.createImageIcon(PluginImageUtil.getSettingsAction()));
    }
}
