/*
 * Menu action that opens the current task's discussion page in the system browser. The page
 * address is built from the configured host property and the task key.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.task.Task;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ForumAction extends PluginAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        PluginPropertiesService settings = ApplicationManager.getApplication().getService(PluginPropertiesService.class);
        final String host = settings.getProperty("host");
        // The address uses https, the configured host and a tasks path. The task key fills the %s
        // path segment, followed by a discussion anchor.
        final String DISCUSSION_PATTERN = "https://" + host + "/tasks/%s#discussion";
        TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
        final Task currentTask = taskDispatcher.getCurrentTask();
        // With no current task, nothing happens and no browser is opened.
        if (Objects.nonNull(currentTask)) {
            // The formatted page address, not a bare identifier despite the variable name.
            final String taskId = String.format(DISCUSSION_PATTERN, currentTask.getKey());
            BrowserUtil.browse(taskId);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);

        // Only the text is set; this action has no icon.
        e.getPresentation().setText(localizationService.getString("pro.help.discuss"));
    }
}
