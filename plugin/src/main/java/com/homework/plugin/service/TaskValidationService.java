/*
 * Runs server-side validation of the selected task. validateTask does the checks and UI setup on
 * the calling thread, then hands the work to ValidationProcess on a new thread, which sends the
 * task's files with a single VALIDATE job through PluginHttpClient. The reply arrives as a
 * CompletableFuture. Its completion handler moves to the UI thread with invokeLater to stop the
 * condition panel's loading animation, show an error dialog or the animated result, and start task
 * synchronization when validation passed. The isBusy flag, shared by both classes, lets only one
 * validation run at a time.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.client.dto.TaskRunUserSolution;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.service.synchronizer.SynchronizeManager;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A service that manages validation of tasks.
 */
public final class TaskValidationService {
    private final UIRepaintService repaintService = ApplicationManager.getApplication()
            .getService(UIRepaintService.class);
    /**
     * Set in validateTask before the worker thread starts, and cleared by ValidationProcess when
     * the server future completes or when no future is returned. While it is true, further
     * validateTask calls only log and return.
     */
    boolean isBusy = false;

    private final Logger LOG = ApplicationManager.getApplication()
            .getService(LoggerService.class).getLogger();

    /**
     * Needs a non-null task; a null one gets a warning log and a localized error dialog instead of
     * a run.
     */
    public void validateTask(Task task) {
        if (Objects.isNull(task)) {
            LOG.log(Level.WARNING, "Null task sent to validation");
            var localizer = ApplicationManager.getApplication()
                    .getService(LocalizationService.class);
            String text = localizer.getString("task.not.selected");
            Messages.showErrorDialog(text,
                    localizer.getString("window.error.title"));
            return;
        }
        LOG.log(Level.INFO, "Validation task " + task.getKey());
        if (isBusy) {
            LOG.log(Level.INFO, "Validation in progress.");
            return;
        }
        isBusy = true;
        // Saves all open editor documents first, so the files collected by ValidationProcess match
        // what the user sees in the editor.
        FileDocumentManager.getInstance().saveAllDocuments();
        repaintService.getConditionPanel().startLoadingAnimation();
        PluginToolWindowManager.getInstance().showConditionToolWindow();
        PluginToolWindowManager.getInstance().showConditionTab();
        // The request runs off the calling thread, so validateTask returns at once while the
        // loading animation plays.
        Thread validationThread = new Thread(new ValidationProcess(task), "Validation Thread");
        validationThread.start();
    }

    /**
     * Inner class, so it can use the outer logger and repaint service and clear the outer isBusy
     * flag.
     */
    class ValidationProcess implements Runnable {

        private final TaskFilesService taskFilesService = ApplicationManager.getApplication()
                .getService(PluginServiceProvider.class).getService(TaskFilesService.class);
        private final Task task;

        public ValidationProcess(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            PluginHttpClient client = PluginHttpClient.getInstance();

            TaskRunUserSolution taskRunUserSolution = new TaskRunUserSolution();
            List<TaskRunUserSolution.Runner2JobType> runnerJobs = new ArrayList<>();
            runnerJobs.add(TaskRunUserSolution.Runner2JobType.VALIDATE);
            taskRunUserSolution.jobTypes = runnerJobs;
            // The file list comes from TaskFilesService for this task, and the request carries
            // only the VALIDATE job type.
            taskRunUserSolution.files = taskFilesService.getTaskFileInfos(task);

            LOG.log(Level.INFO, String.format("Running task %s on the server.", task.getKey()));
            CompletableFuture<TaskRunResult> runResult = client.run(task, taskRunUserSolution);

            // With no future there is no completion callback, so the busy flag is reset here;
            // otherwise every later validateTask call would be refused.
            if (Objects.isNull(runResult)) {
                LOG.log(Level.SEVERE, String.format("Run result for task %s is null.",
                        task.getKey()));
                isBusy = false;
            } else {
                LOG.log(Level.INFO, String.format("Run result for task %s received.", task.getKey()));
                runResult.whenComplete((taskRunResult, throwable) -> {
                    // Cleared before the UI work is queued, so a new validation can start even
                    // while this result is still being displayed.
                    isBusy = false;
                    // whenComplete runs on whichever thread completes the future, so dialog and
                    // panel updates are posted to the UI thread.
                    ApplicationManager.getApplication().invokeLater(() -> {
                    // Disable animation and show error dialog
                    if (Objects.nonNull(throwable)) {
                        LOG.log(Level.SEVERE, String.format("Error while running solution %s on server.",
                                task.getKey()), throwable);
                        repaintService.getConditionPanel().stopLoadingAnimation();

                        var localizer = ApplicationManager.getApplication()
                                .getService(LocalizationService.class);
                        String text = localizer.getString("task.validation.error");
                        Messages.showErrorDialog(text,
                                localizer.getString("window.error.title"));
                        return;
                    }
                    // Synchronize if validation status is true
                    if (Objects.nonNull(taskRunResult) && Objects.nonNull(taskRunResult.validationResult)
                            && taskRunResult.validationResult.validationStatus) {
                        // Synchronization starts only when the result, its validationResult and
                        // validationStatus are all present and true; a failed or missing
                        // validation skips it.
                        SynchronizeManager.getInstance().synchronizeTasksAsync(task);
                    }
                    // Show validation result after
                    repaintService.getConditionPanel().stopLoadingAnimation();
                    // A normal completion can still carry a null result; in that case the
                    // animation stops and nothing is drawn.
                    if (Objects.nonNull(taskRunResult)) {
                        repaintService.getConditionPanel().animateValidationResult(taskRunResult);
                    }
                    });
                });
            }
        }
    }
}
