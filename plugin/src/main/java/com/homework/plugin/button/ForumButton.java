/*
 * Opens the discussion page for the current task in the default browser, then reports the visit to
 * analytics. One click runs an event named "discuss_task". Its steps are the server check, the
 * plugin checks, the activity flag, the task key from the selected file or the last stored key,
 * opening the URL, a success finish, and a best-effort GAService report. The outer try turns any
 * failure after the server check into an internal-issue interruption and an error notification.
 */
package com.homework.plugin.button;

import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.analytics.LogstashEventListener;
import com.homework.plugin.analytics.PluginWarningException;
import com.homework.plugin.analytics.dto.InterruptedBy;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.service.GAService;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ForumButton extends AbstractButton {

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        LogstashEventListener logstashEventListener = new LogstashEventListener();
        logstashEventListener.setName("discuss_task");
        logstashEventListener.notifyStart();

        if (!isServerAvailable()) {
            if (PluginUtil.isInternetConnected()) {
                logstashEventListener.notifyInterrupted(InterruptedBy.INTERNET_CONNECTION);
            } else {
                logstashEventListener.notifyInterrupted(InterruptedBy.SERVER);
            }
            return;
        }

        try {
            Project project = anActionEvent.getProject();
            if (!performCheck(project)) {
                logstashEventListener.notifyInterrupted(InterruptedBy.INTERNAL_ISSUE);
                return;
            }

            setActivity(project);

            VirtualFile virtualFile = anActionEvent.getData(PlatformDataKeys.VIRTUAL_FILE);
            String currentTask = PluginUtil.getCurrentTask(virtualFile);
            if (currentTask == null) {
                // Only the key is needed here, so no stored directory is read.
                currentTask = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.key"), project);
            }

            if (!isTaskSelected(currentTask)) {
                logstashEventListener.notifyInterrupted(InterruptedBy.INTERNAL_ISSUE);
                return;
            }

            logstashEventListener.setTaskKey(currentTask);

            // The task key fills the format specifier of the configured discussion template; the
            // property lookup appends the host.
            BrowserUtil.browse(String.format(Configuration.getProperties().getStringWithAppendedHost("com.homework.task.discussion"), currentTask));

            // Finished as a success once the page is asked to open, before the GA report, so that
            // report cannot change the event's outcome.
            logstashEventListener.notifyFinish(true);
            // A GA failure only logs a warning and stays out of the outer catch, so no error
            // appears after the page has opened.
            try {
                TaskInfo taskInfo = RestApiClientFactory.CLIENT.getTask(currentTask);

                GAService gaService = GAService.get(project);
                // The report is skipped when either the task info or the service is missing.
                if (!(taskInfo == null || gaService == null)) {
                    gaService.reportDiscussTask(project, String.valueOf(taskInfo.quest.level), String.valueOf(taskInfo.quest.lesson), currentTask);
                }
            } catch (Exception e) {
                logger.warn(Configuration.getLogMessages().getString("log.error.ga.send.discussion"), new PluginWarningException());
            }
        } catch (Exception e) {
            logstashEventListener.notifyInterrupted(InterruptedBy.INTERNAL_ISSUE);
            String message = Configuration.getMessages().getString("error.discussion.visit");
            logger.error(Configuration.getLogMessages().getString("log.error.discussion.visit"), e);
            // The notification adds the root site URL and a hint about the default browser to the
            // error text.
            NotificationCenter.showErrorMessage(message + " " + Configuration.getProperties().getString("homework.root.url") + "\n" + Configuration.getMessages().getString("error.check.default.browser"), Configuration.getMessages().getString("error.title"));
        }
    }
}
