/*
 * Action group for the help entries, given a localized label and a help icon on each update.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;

import org.jetbrains.annotations.NotNull;

public class HelpGroup extends DefaultActionGroup {
    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);

        e.getPresentation().setText(localizationService.getString("pro.help"));
        e.getPresentation().setIcon(IconUtil.createImageIcon(PluginImageUtil.getHelpAction()));
    }
}
