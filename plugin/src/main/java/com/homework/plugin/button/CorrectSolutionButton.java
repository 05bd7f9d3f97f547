/*
 * Shows a side-by-side diff of the user's task directory against the correct solution fetched from
 * the server. One click runs a single analytics event named "correct_solution". The steps are the
 * server and plugin checks, resolving the task key and directory, saving them as the last task,
 * fetching the solution, then building and opening the diff inside a write action. Every early
 * exit reports notifyInterrupted with a cause. The same listener is handed to the diff request and
 * the dummy file system, so later stages report into that event.
 */
package com.homework.plugin.button;

import com.homework.plugin.Configuration;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.analytics.LogstashEventListener;
import com.homework.plugin.analytics.dto.InterruptedBy;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.dto.task.common.TaskTemplateInfo;
import com.homework.plugin.vf.HWDiffRequest;
import com.homework.plugin.vf.HWDummyFileSystem;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManager;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;

public class CorrectSolutionButton extends AbstractButton {

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        // A new listener is made per click and started before any check, so even a click that
        // fails the first check is recorded.
        LogstashEventListener logstashEventListener = new LogstashEventListener();
        logstashEventListener.setName("correct_solution");
        logstashEventListener.notifyStart();

        if (!isServerAvailable()) {
            if (PluginUtil.isInternetConnected()) {
                logstashEventListener.notifyInterrupted(InterruptedBy.INTERNET_CONNECTION);
            } else {
                logstashEventListener.notifyInterrupted(InterruptedBy.SERVER);
            }
            return;
        }

        Project project = anActionEvent.getProject();
        if (!performCheck(project)) {
            logstashEventListener.notifyInterrupted(InterruptedBy.INTERNAL_ISSUE);
            return;
        }

        setActivity(project);

        VirtualFile virtualFile = anActionEvent.getData(PlatformDataKeys.VIRTUAL_FILE);
        String taskKey = null;
        VirtualFile currentDirectory = null;
        try {
            taskKey = PluginUtil.getCurrentTask(virtualFile);
            // When the selected file gives no task, fall back to the last task key and directory
            // path stored as user properties of the project.
            if (taskKey == null) {
                taskKey = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.key"), project);
                String lastTaskPath = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.path"), project);
                // A missing stored path makes new File throw NullPointerException. The catch below
                // reports that as an internal issue with an error dialog.
                currentDirectory = LocalFileSystem.getInstance().findFileByIoFile(new File(lastTaskPath));
            } else {
                currentDirectory = PluginUtil.getCurrentDirectory(virtualFile);
            }

            // If the key or directory could not be resolved, the action ends quietly, with an
            // interruption but no dialog.
            if (taskKey == null || currentDirectory == null) {
                logstashEventListener.notifyInterrupted(InterruptedBy.INTERNAL_ISSUE);
                return;
            }
            logstashEventListener.setTaskKey(taskKey);

            // Remembered so that a later click without a usable selection falls back to this task
            // and directory.
            PluginUtil.saveLastTaskKeyAndDirectoryPath(taskKey, currentDirectory.getPath(), project);
        } catch (Exception e) {
            logstashEventListener.notifyInterrupted(InterruptedBy.INTERNAL_ISSUE);
            String message = Configuration.getMessages().getString("diff.get.correct.task.key");
            String logMessage = Configuration.getLogMessages().getString("log.diff.get.correct.task.key");
            logger.error(logMessage, e);
            Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
            return;
        }

        try {
            // Only a successful fetch reports notifyServerRespond; a failed fetch is recorded with
            // the SERVER cause.
            TaskTemplateInfo taskTemplateInfo = RestApiClientFactory.CLIENT.getCorrectSolution(taskKey);
            logstashEventListener.notifyServerRespond();
            // The Runnable runs within this call under the platform write lock. Any exception
            // other than IOException that escapes it also lands in the catch below.
            ApplicationManager.getApplication().runWriteAction(new ShowDiffAction(taskTemplateInfo, currentDirectory, logstashEventListener));
        } catch (Exception e) {
            logstashEventListener.notifyInterrupted(InterruptedBy.SERVER);
            String message = Configuration.getMessages().getString("diff.get.correct.task.error");
            String logMessage = Configuration.getLogMessages().getString("log.diff.get.correct.task.error");
            logger.error(logMessage, e);
            Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
        }
    }

    /**
     * Builds and opens the diff. It is non-static, so it logs through the enclosing button's
     * logger.
     */
    private class ShowDiffAction implements Runnable {
        private TaskTemplateInfo taskTemplateInfo;
        private VirtualFile currentDirectory;
        private LogstashEventListener logstashEventListener;

        public ShowDiffAction(TaskTemplateInfo taskTemplateInfo, VirtualFile currentDirectory, LogstashEventListener logstashEventListener) {
            this.taskTemplateInfo = taskTemplateInfo;
            this.currentDirectory = currentDirectory;
            this.logstashEventListener = logstashEventListener;
        }

        @Override
        public void run() {
            HWDummyFileSystem hwDummyFileSystem = HWDummyFileSystem.getInstance(logstashEventListener);
            DiffContentFactory factory = DiffContentFactory.getInstance();
            // The diff opens in the project returned by PluginUtil.getPluginProject(), not in the
            // event's project.
            Project project = PluginUtil.getPluginProject();

            try {
                // The left side is built from the user's directory, and the right side from the
                // fetched template named after that directory. The request keeps the listener.
                DiffRequest diffRequest = new HWDiffRequest(
                        "Compare user and correct solutions",
                        factory.create(project, hwDummyFileSystem.userVirtualFileToHWVirtualFile(currentDirectory, logstashEventListener)),
                        factory.create(project, hwDummyFileSystem.templateToHWVirtualFile(taskTemplateInfo, currentDirectory.getName())),
                        "Your solution",
                        "Correct solution",
                        logstashEventListener);

                DiffManager.getInstance().showDiff(project, diffRequest);
            } catch (IOException e) {
                // A failure turning the files into diff content counts as an internal issue, and
                // no diff window opens.
                logstashEventListener.notifyInterrupted(InterruptedBy.INTERNAL_ISSUE);
                String message = Configuration.getMessages().getString("diff.compare.correct.task.error");
                String logMessage = Configuration.getLogMessages().getString("log.diff.compare.correct.task.error");
                logger.error(logMessage, e);
                Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
            }
        }
    }
}
