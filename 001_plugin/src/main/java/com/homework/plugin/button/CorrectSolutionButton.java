/*
 * Shows a diff between the user's local solution for a task and the correct solution fetched from
 * the server. The action runs the shared guards, then resolves the task key and task directory.
 * For each one it prefers the selected file and falls back to the last task remembered in project
 * properties. It saves that pair as the new "last task" and builds the diff window inside a write
 * action. Failures while fetching are reported as an error dialog.
 */
package com.homework.plugin.button;

import com.homework.plugin.Configuration;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.dto.task.common.TaskTemplateInfo;
import com.homework.plugin.vf.HWDummyFileSystem;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManagerEx;
import com.intellij.diff.requests.SimpleDiffRequest;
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

        // Checked before the project is even read, so an unreachable server stops the action
        // without attempting login.
        if (!isServerAvailable()) {
            return;
        }

        final Project project = anActionEvent.getProject();
        if (!performCheck(project)) {
            return;
        }

        setActivity(project);

        // May be null when no file is selected. The `PluginUtil` lookups below then rely on the
        // stored last-task values instead.
        final VirtualFile virtualFile = anActionEvent.getData(PlatformDataKeys.VIRTUAL_FILE);

        try {

            // get task id
            String taskKey = PluginUtil.getCurrentTask(virtualFile);
            // Falls back to the key remembered by a previous action on this project.
            if (taskKey == null) {
                taskKey = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.key"), project);

            }
            VirtualFile currentDirectory = PluginUtil.getCurrentDirectory(virtualFile);

            // If no path was ever stored, `new File(null)` throws a NullPointerException. That
            // exception lands in the catch below and shows the error dialog.
            if (currentDirectory == null) {
                String lastTaskPath = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.path"), project);
                currentDirectory = LocalFileSystem.getInstance().findFileByIoFile(new File(lastTaskPath));
            }

            // Either value missing ends the action silently, with no dialog and without
            // overwriting the remembered task.
            if (taskKey == null || currentDirectory == null) {
                return;
            }

            // remember this task key
            PluginUtil.saveLastTaskKeyAndDirectoryPath(taskKey, currentDirectory.getPath(), project);

            // get correct solution and open window to show diff
            final TaskTemplateInfo taskTemplateInfo = RestApiClientFactory.CLIENT.getCorrectSolution(taskKey);

            // Runs synchronously on the application's write lock. `ShowDiffAction` creates virtual
            // files, so it needs write access.
            ApplicationManager.getApplication().runWriteAction(new ShowDiffAction(taskTemplateInfo, currentDirectory));

        } catch (Exception e) {
            // Covers any failure in key/directory resolution, saving, or the server request. The
            // raw exception is only passed to the logger.
            String message = Configuration.getMessages().getString("diff.get.correct.task.error");
            String logMessage = Configuration.getLogMessages().getString("log.diff.get.correct.task.error");
            logger.error(logMessage, e.getMessage());
            Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
        }
    }

    /**
     * Holds the fetched template and the user's directory until the write action runs, then opens
     * a two-sided diff.
     */
    private class ShowDiffAction implements Runnable {
        private TaskTemplateInfo taskTemplateInfo;
        private VirtualFile currentDirectory;

        public ShowDiffAction(TaskTemplateInfo taskTemplateInfo,
                              VirtualFile currentDirectory) {
            this.taskTemplateInfo = taskTemplateInfo;
            this.currentDirectory = currentDirectory;
        }

        @Override
        public void run() {
            // A fresh in-memory file system per diff. Both the user's files and the template are
            // converted into it so the diff tool compares like with like.
            final HWDummyFileSystem hwDummyFileSystem = new HWDummyFileSystem();
            hwDummyFileSystem.createRoot("");
            DiffContentFactory factory = DiffContentFactory.getInstance();

            // Uses the plugin's own project reference rather than the event's project.
            Project project = PluginUtil.getPluginProject();

            try {
                // The left side is the user's directory and the right side is the template,
                // materialized under the same directory name so the two trees line up.
                DiffManagerEx.getInstance().showDiff(
                        project,
                        new SimpleDiffRequest(
                                "Compare user and correct solutions",
                                factory.create(project, hwDummyFileSystem.userVirtualFileToHWVirtualFile(currentDirectory)),
                                factory.create(project, hwDummyFileSystem.templateToHWVirtualFile(taskTemplateInfo, currentDirectory.getName())),
                                "Your solution",
                                "Correct solution"));
            } catch (IOException e) {
                // Only I/O errors from building the virtual files are caught here. Other
                // exceptions propagate out of the write action.
                String message = Configuration.getMessages().getString("diff.compare.correct.task.error");
                String logMessage = Configuration.getLogMessages().getString("log.diff.compare.correct.task.error");
                logger.error(logMessage, e.getMessage());
                Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
            }
        }
    }


}
