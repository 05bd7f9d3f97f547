/*
 * Menu action that publishes the task the task dispatcher holds at the moment of the click. Both
 * services are fetched from the application on every click rather than kept in fields. The update
 * step only sets the localized label and the publish icon and does not touch the enabled state.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PublishService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;

import org.jetbrains.annotations.NotNull;

public class PublishAction extends PluginAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        PublishService publishService = ApplicationManager.getApplication().getService(PublishService.class);
        TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
        // The task is read at click time, so publishing follows the dispatcher's current selection
        // and is passed on exactly as returned.
        publishService.publishTask(taskDispatcher.getCurrentTask());
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);
        e.getPresentation().setText(localizationService.getString("pro.publish"));
        e.getPresentation().setIcon(IconUtil.createImageIcon(PluginImageUtil.getPublishAction()));
    }
}
