/*
 * Menu action that hands task switching to TaskDispatcher, with a localized label and an icon.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;

import org.jetbrains.annotations.NotNull;

public class ChangeTaskAction extends PluginAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
        // All the change-task logic lives in the dispatcher; this action only triggers it.
        taskDispatcher.processChangeTask();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);
        e.getPresentation().setText(localizationService.getString("pro.change"));
        // Text and icon are recomputed on each update call.
        e.getPresentation().setIcon(IconUtil.createImageIcon(PluginImageUtil.getChangeTaskAction()));
    }
}
