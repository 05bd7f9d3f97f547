/*
 * Shared checks that the plugin's toolbar actions call from actionPerformed before doing any work.
 * Both actions here call isServerAvailable, then performCheck, then setActivity, and ForumButton
 * also passes its resolved task key to isTaskSelected. The version, task and server checks log a
 * warning with a fresh PluginWarningException and show the user text from the Configuration
 * bundles. Each then returns false, so the caller records an interruption and stops.
 */
package com.homework.plugin.button;

import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.analytics.PluginWarningException;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.client.ServerAvailabilityStatus;
import com.homework.plugin.extension.PluginProjectService;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractButton extends AnAction {
    /**
     * Named after the runtime subclass, so log entries show which button wrote them.
     */
    final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Only null counts as "no task"; an empty string passes. This case shows an info dialog rather
     * than an error notification.
     */
    boolean isTaskSelected(String currentTask) {
        if (currentTask == null) {
            String message = Configuration.getMessages().getString("notification.no_task_selected.message");
            logger.warn(Configuration.getLogMessages().getString("log.notification.no_task_selected.message"),
                    new PluginWarningException());
            Messages.showInfoMessage(message, Configuration.getMessages().getString("notification.no_task_selected.title"));
            return false;
        }
        return true;
    }

    /**
     * The checks run in a fixed order and stop at the first failure. As a result, the login call
     * to the server is made only when the plugin is up to date and the project is correct. Of
     * these checks, only the version check shows its own message here.
     */
    boolean performCheck(Project project) {
        if (checkPluginVersion(project)) {
            return false;
        }

        if (PluginUtil.isProjectIncorrect(project)) {
            return false;
        }

        boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);
        if (!isAuthorized) {
            return false;
        }

        return true;
    }

    /**
     * Inverted sense: true means an update is required and the action must stop.
     */
    private boolean checkPluginVersion(Project project) {
        if (PluginUtil.isPluginNeedUpdate(project)) {
            String message = Configuration.getMessages().getString("plugin.need.update.error");
            logger.warn(Configuration.getLogMessages().getString("log.plugin.need.update.error"),
                    new PluginWarningException());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("plugin.need.update.title"));
            return true;
        }
        return false;
    }

    void setActivity(Project project) {
        PluginProjectService pluginService = project.getService(PluginProjectService.class);
        // With no project service, the activity flag is simply not set and the action continues.
        if (pluginService == null) return;
        pluginService.setActivity(true);
    }

    boolean isServerAvailable() {
        // Only UPDATES and UNAVAILABLE block the action; any other status, null included, lets it
        // proceed.
        ServerAvailabilityStatus availabilityStatus = RestApiClientFactory.CLIENT.getServerAvailabilityStatus();
        if (availabilityStatus == ServerAvailabilityStatus.UPDATES) {
            String message = Configuration.getMessages().getString("notification.server_updating.message");
            logger.warn(Configuration.getLogMessages().getString("log.notification.server_updating.message"),
                    new PluginWarningException());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("notification.server_updating.title"));
            return false;
        } else if (availabilityStatus == ServerAvailabilityStatus.UNAVAILABLE) {
            String message = Configuration.getMessages().getString("notification.server_unavailable.message");
            logger.warn(Configuration.getLogMessages().getString("log.notification.server_unavailable.message"),
                    new PluginWarningException());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("notification.server_unavailable.title"));
            return false;
        }
        return true;
    }

}
