/*
 * Action group that shows its entries only to authenticated users outside novice mode.
 */
package com.homework.plugin.pro;

import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.UserSettingsService;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;

import org.jetbrains.annotations.NotNull;

public class PluginActionGroup extends DefaultActionGroup {
    @Override
    public void update(@NotNull AnActionEvent e) {
        UserSettingsService userSettingsService = ApplicationManager.getApplication().getService(UserSettingsService.class);
        AuthenticationService authenticationService = ApplicationManager.getApplication().getService(AuthenticationService.class);

        final boolean isNoviceMode = userSettingsService.getUserSettings().isNoviceMode();
        final boolean isAuthenticated = authenticationService.isAuthenticated();

        // The group is visible and enabled only when novice mode is off and the user is
        // authenticated. Novice mode alone, or no login, hides it entirely.
        e.getPresentation().setEnabledAndVisible(!isNoviceMode && isAuthenticated);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // BGT runs update on a background thread, so the settings and authentication lookups above
        // happen off the event dispatch thread.
        return ActionUpdateThread.BGT;
    }
}
