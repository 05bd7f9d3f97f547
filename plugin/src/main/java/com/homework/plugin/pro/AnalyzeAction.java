/*
 * Menu action that runs a style check on the task the dispatcher currently holds, with a localized
 * label and an icon.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.lang.StyleCheckService;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;

import org.jetbrains.annotations.NotNull;

public class AnalyzeAction extends PluginAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
        // StyleCheckService comes through PluginServiceProvider rather than straight from the
        // application's service container.
        StyleCheckService styleCheckService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(StyleCheckService.class);

        // Whatever getCurrentTask returns is passed straight through with no check here.
        styleCheckService.processStyleCheck(taskDispatcher.getCurrentTask());
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);
        e.getPresentation().setText(localizationService.getString("pro.style.check"));
        // A new icon is built from the image on every presentation update.
        e.getPresentation().setIcon(IconUtil.createImageIcon(PluginImageUtil.getAnalyzeAction()));
    }
}
