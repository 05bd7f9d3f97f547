/*
 * Resets the user's progress on a task after a confirmation dialog, then rewrites the task's
 * starting template into the project. It resolves the key from the selected file or the stored
 * last task. For keys containing "big" or "part", it warns that more is lost and resets the first
 * part instead. After the server reset it fetches the task info and template, writes them in a
 * write action, remembers the resulting directory, and opens the task's condition file if one was
 * produced. Errors after confirmation are only logged, with no dialog.
 */
package com.homework.plugin.button;

import com.homework.plugin.Configuration;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.TaskInfoSelectorMouseListener;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.dto.task.common.TaskTemplateInfo;
import com.homework.plugin.service.GAService;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

public class ResetTaskButton extends AbstractButton {

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {

        // check status of server
        if (!isServerAvailable()) {
            return;
        }

        final Project project = anActionEvent.getProject();

        if (!performCheck(project)) {
            return;
        }
        setActivity(project);

        final VirtualFile virtualFile = anActionEvent.getData(PlatformDataKeys.VIRTUAL_FILE);
        // A null virtual file is handled through the same fallback to the stored last-task key.
        String taskKey = PluginUtil.getCurrentTask(virtualFile);
        if (taskKey == null) {
            taskKey = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.key"), project);
        }
        // From here `taskKey` is non-null, which the `contains` and `substring` calls below rely
        // on.
        if (!isTaskSelected(taskKey)) {
            return;
        }

        // warning that user will lose his progress on this problem
        String message = String.format(Configuration.getMessages().getString("notification.reset.warning"), PluginUtil.getNormalizedTaskKey(taskKey));
        // Multi-part tasks get an extra warning paragraph. The message uses the key before it is
        // rewritten below.
        if (taskKey.contains("big") || taskKey.contains("part")) {
            message += "\n" + Configuration.getMessages().getString("notification.reset.warning.big");
        }
        // Only an explicit YES proceeds; No or closing the dialog cancels.
        boolean resetCurrentTask = Messages.showYesNoDialog(message, Configuration.getMessages().getString("dialog.reset.progress"), Messages.getQuestionIcon()) == Messages.YES;

        if (!resetCurrentTask) {
            return;
        }

        try {

            if (taskKey.contains("big") || taskKey.contains("part")) {
                // Replaces the last two characters with "01", so a key ending in "part07" resets
                // "part01". This assumes the key ends in a two-digit part number.
                taskKey = taskKey.substring(0, taskKey.length() - 2) + "01";
            }

            // The reset goes first, so the task info and template fetched next reflect the reset
            // state.
            RestApiClientFactory.CLIENT.resetTask(taskKey);
            TaskInfo taskInfo = RestApiClientFactory.CLIENT.getTask(taskKey);
            TaskTemplateInfo taskTemplateInfo = RestApiClientFactory.CLIENT.getTaskTemplateInfo(taskKey);
            // With no template, nothing is written, saved, opened or reported, and no message is
            // shown.
            if (taskTemplateInfo != null) {
                TaskInfoSelectorMouseListener.WriteTaskTemplateAction writeTaskTemplateAction = new TaskInfoSelectorMouseListener.WriteTaskTemplateAction(project, taskTemplateInfo, taskInfo, true);
                final Application application = ApplicationManager.getApplication();
                application.runWriteAction(writeTaskTemplateAction);
                // The directory is read from the action after it has run, since the write action
                // decides where the template goes.
                VirtualFile currentDirectory = writeTaskTemplateAction.getTaskDirectory();

                // Saves the key returned by the server, not the local `taskKey`.
                PluginUtil.saveLastTaskKeyAndDirectoryPath(taskInfo.key, currentDirectory.getPath(), project);

                // open conditions
                if (TaskInfoSelectorMouseListener.conditionFile != null) {
                    final FileEditorManager manager = FileEditorManager.getInstance(project);
                    manager.openFile(TaskInfoSelectorMouseListener.conditionFile, true);
                    TaskInfoSelectorMouseListener.conditionFile = null;
                }

                // report
                try {
                    final GAService gaService = GAService.get(project);

                    if (gaService != null) {
                        gaService.reportResetTask(project,
                                String.valueOf(taskInfo.quest.level),
                                String.valueOf(taskInfo.quest.lesson),
                                taskInfo.key
                        );
                    }
                } catch (Exception e) {
                    logger.error(Configuration.getLogMessages().getString("log.error.ga.send.reset"), e.getMessage());
                }

            }
        } catch (Exception e) {
            // Failures after the user has confirmed are only logged; the user sees no error
            // dialog.
            logger.error(Configuration.getLogMessages().getString("log.error.reset.general.message"),e.getMessage());
        }
    }
}
