/*
 * Resets a task after the user confirms it in a yes/no dialog. On confirmation it asks the server
 * to reset the task, closes open editors for the task's files and deletes those files locally. It
 * then hard-syncs tasks, selects the task again through TaskDispatcher and refreshes the file tree
 * before reporting success. A failed server reset or a failed delete shows an error and stops
 * there. Everything runs on the calling thread, with modal dialogs along the way.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.service.synchronizer.SynchronizeManager;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ui.Messages;

import java.util.logging.Logger;

public final class TaskResetService {

    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();


    public void resetTask(Task task) {
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        int resetTask = Messages.showYesNoDialog(
                String.format(localizer.getString("task.reset.warning"), task.getTitle()),
                localizer.getString("task.reset.title"),
                Messages.getWarningIcon());
        // Any answer other than yes, including closing the dialog, leaves the task untouched.
        if (resetTask == Messages.YES) {
            boolean result = PluginHttpClient.getInstance().resetTask(task.getKey());
            if (result) {
                PluginRegistry registry = ApplicationManager.getApplication().getService(PluginRegistry.class);
                TaskFilesService taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);
                // Editors for the task's files are closed before deletion, so none stay open on
                // deleted files.
                taskFilesService.getAllFilesForTask(task).forEach(virtualFile -> {
                    if (FileEditorManager.getInstance(registry.getCurrentProject()).isFileOpen(virtualFile)) {
                        FileEditorManager.getInstance(registry.getCurrentProject()).closeFile(virtualFile);
                    }
                });
                boolean isDeleted = taskFilesService.deleteTaskFiles(task);
                // By this point the server reset has already succeeded. A failed delete only shows
                // the error and skips the sync and reselection.
                if (!isDeleted) {
                    Messages.showErrorDialog(localizer.getString("task.reset.error"), localizer.getString("window.error.title"));
                    return;
                }
                // Syncs before reselecting, so taskSelected works with task data fetched after the
                // reset.
                SynchronizeManager.getInstance().synchronizeTasksHard();
                TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
                taskDispatcher.taskSelected(task);
                UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
                repaintService.repaintTaskFileTree();
                Messages.showInfoMessage(
                        String.format(localizer.getString("task.reset.success"), task.getTitle()),
                        localizer.getString("task.reset.title")
                );
            } else {
                Messages.showErrorDialog(localizer.getString("task.reset.error"), localizer.getString("window.error.title"));
            }
        }
    }
}
