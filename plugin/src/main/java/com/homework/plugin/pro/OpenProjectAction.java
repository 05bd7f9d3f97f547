package com.homework.plugin.pro;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginProjectService;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;

import org.jetbrains.annotations.NotNull;

/**
 * Action that prepares and opens the plugin's project.
 */
public class OpenProjectAction extends PluginAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        PluginProjectService pluginProjectService = ApplicationManager.getApplication().getService(PluginProjectService.class);
        // All project setup is delegated to the service.
        pluginProjectService.prepareAndInitProject();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);

        e.getPresentation().setText(localizationService.getString("pro.open.project"));
    }
}
