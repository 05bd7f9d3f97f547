/*
 * Menu action that validates the task the dispatcher currently holds. The validation and
 * dispatcher services are fetched at click time, and update only sets the localized 'pro.validate'
 * label and the validate icon.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.TaskValidationService;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;

import org.jetbrains.annotations.NotNull;

public class ValidateAction extends PluginAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        TaskValidationService taskValidationService = ApplicationManager.getApplication().getService(TaskValidationService.class);
        TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
        // Whatever getCurrentTask returns at that moment goes straight to validateTask, so the
        // action always works on the latest selection, with no check made here first.
        taskValidationService.validateTask(taskDispatcher.getCurrentTask());
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);
        e.getPresentation().setText(localizationService.getString("pro.validate"));
        e.getPresentation().setIcon(IconUtil.createImageIcon(PluginImageUtil.getValidateAction()));
    }
}
