/*
 * Publishes a game task to the server once local checks show it can be published. publishTask
 * turns away a null task, a second call while a publish is running, and any key without ".games.".
 * It then saves all open documents and runs PublishProcess under a modal progress dialog.
 * PublishProcess fetches project info, requires every task of the project to be completed, sends a
 * compile-only run and waits for it to succeed, and finally requests PUBLIC visibility. The two
 * share the isBusy flag: publishTask sets it, and each early return and both final outcomes in the
 * process clear it.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.client.dto.TaskRunUserSolution;
import com.homework.plugin.client.dto.publishgame.AppManageInfo;
import com.homework.plugin.client.dto.publishgame.ProjectInfo;
import com.homework.plugin.client.dto.publishgame.VisibilityStatus;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PublishService {

    private final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
    /**
     * Guards against overlapping publishes. It is set just before the progress run starts and
     * cleared by PublishProcess when it stops.
     */
    boolean isBusy = false;

    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    public void publishTask(Task task) {
        if (Objects.isNull(task)) {
            LOG.log(Level.WARNING, "Null task sent to validation");
            LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
            String text = localizer.getString("task.not.selected");
            Messages.showErrorDialog(text, localizer.getString("window.error.title"));
            return;
        }
        LOG.log(Level.INFO, "Publish task " + task.getKey());
        // The busy check comes after the info log, so a rejected repeat call still logs its
        // "Publish task" line.
        if (isBusy) {
            LOG.log(Level.INFO, "Publishing in progress.");
            return;
        }
        // The key alone decides whether the task is a game. For example, a key like "a.games.b"
        // passes, while "a.tasks.b" gets the error dialog.
        if (!task.getKey().contains(".games.")) {
            LOG.log(Level.WARNING, "Not a game sent to publish");
            LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
            String text = localizer.getString("publish.not.game");
            Messages.showErrorDialog(text, localizer.getString("window.error.title"));
            return;
        }
        // Set before the process starts; from here on, only PublishProcess resets it.
        isBusy = true;
        // Flushes unsaved editor contents to disk before the process collects the task files it
        // sends for compilation.
        FileDocumentManager.getInstance().saveAllDocuments();
        // Blocks the caller until run() finishes and shows a modal progress window. The false
        // argument makes the window non-cancellable.
        ProgressManager.getInstance().runProcessWithProgressSynchronously(
            new PublishProcess(task),
            "Publishing the Game " + task.getTitle(),
            false,
            ApplicationManager.getApplication().getService(PluginRegistry.class).getCurrentProject()
        );
    }

    /**
     * Inner, non-static class, so it can clear the outer isBusy flag and log through the outer
     * LOG.
     */
    class PublishProcess implements Runnable {
        private final TaskFilesService taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);
        private final Task task;

        public PublishProcess(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            PluginHttpClient client = PluginHttpClient.getInstance();
            LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
            // The indicator the progress manager set up for this run, used to report each stage.
            ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();

            progressIndicator.setFraction(0.15);
            progressIndicator.setText("Publishing...");
            progressIndicator.setText2("Retrieving user ProjectInfo");
            ProjectInfo projectInfo = client.getProjectInfo(task.getKey());
            if (projectInfo == null) {
                LOG.log(Level.WARNING, "ProjectInfo is null");
                String text = String.format(localizer.getString("publish.no.key"), task.getKey());
                // run() executes off the event thread, so the dialog is queued with invokeLater
                // instead of being shown directly.
                ApplicationManager.getApplication().invokeLater(() -> Messages.showErrorDialog(text, localizer.getString("window.error.title")));
                isBusy = false;
                return;
            }
            progressIndicator.setFraction(0.3);
            progressIndicator.setText("Publishing...");
            progressIndicator.setText2("Checking user Solution");
            // A null completed count counts as not finished. For example, 4 of 5 tasks completed
            // is rejected, while 5 of 5 goes on to compilation.
            if (projectInfo.tasksCompleted == null || projectInfo.tasksCompleted < projectInfo.tasksTotal) {
                LOG.log(Level.WARNING, "Game can't be published, because it's not completed");
                String text = localizer.getString("publish.not.finished");
                ApplicationManager.getApplication().invokeLater(() -> Messages.showErrorDialog(text, localizer.getString("window.error.title")));
                isBusy = false;
                return;
            }
            progressIndicator.setFraction(0.5);
            progressIndicator.setText("Publishing...");
            progressIndicator.setText2("Compiling user Solution");
            TaskRunUserSolution taskRunUserSolution = new TaskRunUserSolution();
            List<TaskRunUserSolution.Runner2JobType> runnerJobs = new ArrayList<>();
            // Only COMPILE is requested, so the solution is built but no run or validation job is
            // asked for.
            runnerJobs.add(TaskRunUserSolution.Runner2JobType.COMPILE);
            taskRunUserSolution.jobTypes = runnerJobs;
            taskRunUserSolution.files = taskFilesService.getTaskFileInfos(task);
            CompletableFuture<TaskRunResult> compile = client.run(task, taskRunUserSolution);
            try {
                // Waits at most 90 seconds. A timeout, an interruption, a failed future or any
                // other exception in this block ends in the catch and is reported as a compile
                // failure.
                TaskRunResult taskRunResult = compile.get(90, TimeUnit.SECONDS);
                if (!taskRunResult.compilationResult.compilationStatus) {
                    LOG.log(Level.WARNING, "Error while compiling the game");
                    String text = localizer.getString("publish.not.compiled");
                    ApplicationManager.getApplication().invokeLater(() -> Messages.showErrorDialog(text, localizer.getString("window.error.title")));
                    isBusy = false;
                    return;
                }
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Error while compiling the game", e);
                String text = localizer.getString("publish.not.compiled");
                ApplicationManager.getApplication().invokeLater(() -> Messages.showErrorDialog(text, localizer.getString("window.error.title")));
                isBusy = false;
                return;
            }
            progressIndicator.setFraction(0.7);
            progressIndicator.setText("Publishing...");
            progressIndicator.setText2("Publishing game on the server");
            AppManageInfo appManageInfo = new AppManageInfo();
            appManageInfo.taskKey = task.getKey();
            // Publishing means asking the server to make the task's app PUBLIC.
            appManageInfo.visibilityStatus = VisibilityStatus.PUBLIC;
            boolean result = client.publish(appManageInfo);
            // Progress advances only after publish() has returned its boolean result.
            progressIndicator.setFraction(0.95);
            progressIndicator.setText("Publishing...");
            progressIndicator.setText2("Publishing game on the server");
            if (result) {
                LOG.log(Level.INFO, String.format("Game %s was published on the server", task.getKey()));
                String text = localizer.getString("publish.completed");
                // The localized text is a format string filled with the task title; the window
                // title here is a fixed English string.
                ApplicationManager.getApplication().invokeLater(() -> Messages.showInfoMessage(
                        String.format(text, task.getTitle()),
                        "Publish Completed")
                );
                isBusy = false;
            }
            else {
                LOG.log(Level.WARNING, String.format("Game %s was not published on the server", task.getKey()));
                String text = localizer.getString("publish.failed");
                ApplicationManager.getApplication().invokeLater(() -> Messages.showErrorDialog(
                        String.format(text, task.getTitle()),
                        localizer.getString("window.error.title")
                ));
                isBusy = false;
            }
        }
    }
}
