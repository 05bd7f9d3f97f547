/*
 * Menu action that asks CorrectSolutionService to show the correct solution, with a localized
 * label and an icon.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.CorrectSolutionService;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;

import org.jetbrains.annotations.NotNull;

public class CorrectAction extends PluginAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        CorrectSolutionService correctSolutionService = ApplicationManager.getApplication().getService(CorrectSolutionService.class);
        // How and where the solution is shown is decided entirely by the service.
        correctSolutionService.showCorrectSolution();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);

        e.getPresentation().setText(localizationService.getString("pro.correct"));
        // The icon is rebuilt from the image on every update.
        e.getPresentation().setIcon(IconUtil.createImageIcon(PluginImageUtil.getCorrectAction()));
    }
}
