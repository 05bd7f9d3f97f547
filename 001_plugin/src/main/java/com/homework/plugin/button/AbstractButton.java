/*
 * Shared base for the plugin's toolbar actions, with the guard checks each button runs before
 * doing real work. `isServerAvailable` and `performCheck` gate an action. `isTaskSelected` rejects
 * a missing task key. `setActivity` flags the project component as active. Each failed check shows
 * its own notification or dialog and returns false, so subclasses can simply return on false.
 */
package com.homework.plugin.button;

import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.PluginTasksProjectComponent;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.client.ServerAvailabilityStatus;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractButton extends AnAction {


    /**
     * Created with the runtime subclass, so each button logs under its own class name.
     */
    final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Only a null key counts as "no task"; an empty string passes. On null it logs a warning and
     * shows an info dialog before returning false.
     */
    boolean isTaskSelected(String currentTask) {
        if (currentTask == null) {
            String message = Configuration.getMessages().getString("notification.no_task_selected.message");
            logger.warn(Configuration.getLogMessages().getString("log.notification.no_task_selected.message"));
            Messages.showInfoMessage(message, Configuration.getMessages().getString("notification.no_task_selected.title"));
            return false;
        }
        return true;
    }

    /**
     * Runs three checks in order, and later ones are skipped once an earlier one fails: plugin
     * version, then project validity, then server login. Login is attempted only after the local
     * checks pass. Returns true only when all three succeed.
     */
    boolean performCheck(Project project) {
        if (checkPluginVersion(project)) {
            return false;
        }
        if (PluginUtil.isProjectIncorrect(project)) {
            return false;
        }
        final boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);

        if (!isAuthorized) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when an update is required, which is why `performCheck` treats true as failure.
     * In that case it also logs a warning and shows an error notification.
     */
    private boolean checkPluginVersion(Project project) {
        if (PluginUtil.isPluginNeedUpdate(project)) {
            String message = Configuration.getMessages().getString("plugin.need.update.error");
            logger.warn(Configuration.getLogMessages().getString("log.plugin.need.update.error"));
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("plugin.need.update.title"));
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the project has no `PluginTasksProjectComponent` registered.
     */
    void setActivity(Project project) {
        final PluginTasksProjectComponent projectComponent = project.getComponent(PluginTasksProjectComponent.class);
        if (projectComponent == null) {
            return;
        }
        projectComponent.setActivity(true);
    }

    /**
     * Two statuses block the action: UPDATES and UNAVAILABLE. Each has its own logged warning and
     * notification. Any other status, including null, returns true.
     */
    boolean isServerAvailable() {
        ServerAvailabilityStatus availabilityStatus = RestApiClientFactory.CLIENT.getServerAvailabilityStatus();
        if (availabilityStatus == ServerAvailabilityStatus.UPDATES) {
            String message = Configuration.getMessages().getString("notification.server_updating.message");
            logger.warn(Configuration.getLogMessages().getString("log.notification.server_updating.message"));
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("notification.server_updating.title"));
            return false;
        } else if (availabilityStatus == ServerAvailabilityStatus.UNAVAILABLE) {
            String message = Configuration.getMessages().getString("notification.server_unavailable.message");
            logger.warn(Configuration.getLogMessages().getString("log.notification.server_unavailable.message"));
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("notification.server_unavailable.title"));
            return false;
        }
        return true;
    }

}
