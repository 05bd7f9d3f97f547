/*
 * Opens a help search page for the current task in the browser and records the request in
 * analytics. It follows the same sequence as the other task buttons: server status, shared checks,
 * activity flag, then task key from the selected file or the stored last task. The search URL
 * comes from a property used directly, without a host prefix, with the key substituted into it.
 */
package com.homework.plugin.button;

import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.service.GAService;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class HelpButton extends AbstractButton {

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        // A server in maintenance or unreachable stops the action before the project checks and
        // login run.
        if (!isServerAvailable()) {
            return;
        }

        try {
            final Project project = anActionEvent.getProject();
            if (!performCheck(project)) {
                return;
            }
            setActivity(project);

            final VirtualFile virtualFile = anActionEvent.getData(PlatformDataKeys.VIRTUAL_FILE);

            // get task id
            String currentTask = PluginUtil.getCurrentTask(virtualFile);
            // Uses the project's stored last-task key when no task can be derived from the current
            // file.
            if (currentTask == null) {
                currentTask = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.key"), project);

            }
            // Beyond this point `currentTask` is non-null, which the format call below depends on.
            if (!isTaskSelected(currentTask)) {
                return;
            }
            // show this task in browser
            BrowserUtil.browse(String.format(Configuration.getProperties().getString("com.homework.help.search"), currentTask));

            // send statistic
            try {
                // Statistics are best-effort: this inner try keeps a failure here from being
                // reported as a failure to open help.
                TaskInfo taskInfo = RestApiClientFactory.CLIENT.getTask(currentTask);
                GAService gaService = GAService.get(project);
                if (taskInfo != null && gaService != null) {
                    gaService.reportWantHelp(project,
                            String.valueOf(taskInfo.quest.level),
                            String.valueOf(taskInfo.quest.lesson),
                            currentTask
                    );
                }
            } catch (Exception e) {
                // Logged at error level, though the help page has already been opened.
                logger.error(Configuration.getLogMessages().getString("log.error.ga.send.help"));
            }

        } catch (Exception e) {
            // Reached when the browser launch or any earlier step throws. The dialog adds the site
            // root and a hint to check the default browser.
            String message = Configuration.getMessages().getString("error.help.visit");
            logger.error(Configuration.getLogMessages().getString("log.error.help.visit") + " : " + e.getClass().getName());
            NotificationCenter.showErrorMessage(message + " " + Configuration.getProperties().getString("homework.root.url") +
                    "\n" + Configuration.getMessages().getString("error.check.default.browser"),
                    Configuration.getMessages().getString("error.title"));
        }
    }
}
