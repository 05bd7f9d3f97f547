/*
 * Publishes a finished game project by sending the user's compiled solution to the server. A
 * publish is refused while a static flag marks one as in progress. After the shared guards it
 * resolves the task key and directory, collects the files into a solution requesting only a
 * COMPILE job, and checks three conditions: a key exists, it is a game key, and every project task
 * is complete. It then remembers the task, hands everything to the client's `publish` call with a
 * callback and advertisement dialog, and reports to analytics. Any unexpected exception becomes a
 * generic error dialog with the full stack trace logged.
 */
package com.homework.plugin.button;

import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.callback.TaskShower;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.dialog.AdvertisementDialog;
import com.homework.plugin.client.dto.TaskRunUserSolution.Runner2JobType;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.client.dto.publishgame.VisibilityStatus;
import com.homework.plugin.dto.task.common.TaskUserSolution;
import com.homework.plugin.client.dto.publishgame.AppManageInfo;
import com.homework.plugin.client.dto.publishgame.ProjectInfo;
import com.homework.plugin.service.GAService;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;

public class PublishButton extends AbstractButton {

    /**
     * Static, so it is shared by every `PublishButton` instance. Within this class it is only
     * read; while it is true, every click is refused.
     */
    public static boolean isPressed = false;

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        // check that this button was clicked not more then one time
        if (isPressed) {
            // Shown before the server check, so a repeated click never contacts the server.
            String message = Configuration.getMessages().getString("error.publish.previous.task.not.finished");
            logger.warn(Configuration.getLogMessages().getString("log.error.publish.previous.task.not.finished"));
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            return;
        }

        // check status of server
        if (!isServerAvailable()) {
            return;
        }

        final Project project = anActionEvent.getProject();
        // Login happens here, so a rejected login returns before any file is read.
        if (!performCheck(project)) {
            return;
        }
        setActivity(project);

        final VirtualFile virtualFile = anActionEvent.getData(PlatformDataKeys.VIRTUAL_FILE);
        try {

            // get task key
            String taskKey = PluginUtil.getCurrentTask(virtualFile);
            // Same fallback as the other buttons: the key from the selected file, else the last
            // stored task key.
            if (taskKey == null) {
                taskKey = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.key"), project);
            }
            VirtualFile currentDirectory = PluginUtil.getCurrentDirectory(virtualFile);

            // A missing stored path makes `new File(null)` throw, and the outer catch turns that
            // into the generic publish error.
            if (currentDirectory == null) {
                String lastTaskPath = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.path"), project);
                currentDirectory = LocalFileSystem.getInstance().findFileByIoFile(new File(lastTaskPath));
            }

            // collect user solution
            ArrayList<VirtualFile> virtualFiles = PluginUtil.receiveListOfFilesRecursivelyAndSave(currentDirectory);
            // The solution is assembled before the key is validated, so file collection runs even
            // when the action then stops for lack of a task.
            TaskUserSolution taskUserSolution = PluginUtil.getTaskUserSolutionFromVirtualFiles(virtualFiles);
            // Double-brace initialization builds an anonymous `ArrayList` subclass holding exactly
            // one job type, COMPILE.
            taskUserSolution.jobTypes = new ArrayList<Runner2JobType>() {{
                add(Runner2JobType.COMPILE);
            }};

            if (taskKey == null) {
                String message = Configuration.getMessages().getString("error.publish.no_task_selected");
                logger.warn(Configuration.getLogMessages().getString("log.error.publish.no_task_selected"));
                Messages.showErrorDialog(message,
                        Configuration.getMessages().getString("error.title"));
                return;
            }

            // check that this is a game task
            if (!taskKey.contains(".games.")) {
                Messages.showWarningDialog(Configuration.getMessages().getString("error.publish.only_for_games"),
                        Configuration.getMessages().getString("error.publish.title"));
                return;
            }

            // get project information
            ProjectInfo projectInfo = RestApiClientFactory.CLIENT.getProject(taskKey);

            // A null result means the server knows no project for this key. The dialog shows the
            // key.
            if (projectInfo == null) {
                Messages.showWarningDialog(String.format(Configuration.getMessages().getString("error.publish.no_project.with_such_key"), taskKey), Configuration.getMessages().getString("error.publish.title"));
                return;
            }

            // check that project finished
            if (projectInfo.tasksCompleted == null || projectInfo.tasksCompleted < projectInfo.tasksTotal) {
                Messages.showWarningDialog(Configuration.getMessages().getString("error.publish.possible.only_for_finished_game"), Configuration.getMessages().getString("error.publish.title"));
                return;
            }

            // Task info is fetched only when the file gives no title. The same object is reused
            // for statistics below, avoiding a second request.
            TaskInfo taskInfo = null;
            String taskTitle = PluginUtil.getTaskTitle(virtualFile);
            if (taskTitle == null) {
                taskInfo = RestApiClientFactory.CLIENT.getTask(taskKey);
                taskTitle = taskInfo.title;
            }


            // show modal window with advertisement and information about publish process
            AdvertisementDialog advertisementDialog = new AdvertisementDialog(project, Configuration.getMessages().getString("notification.publish.can_take.one_min"));

            // remember this task
            PluginUtil.saveLastTaskKeyAndDirectoryPath(taskKey, currentDirectory.getPath(), project);

            // publish solution
            AppManageInfo appManageInfo = new AppManageInfo();
            // The app is published as PUBLIC under the same task key used for the project lookup.
            appManageInfo.taskKey = taskKey;
            appManageInfo.visibilityStatus = VisibilityStatus.PUBLIC;
            // The dialog created above is passed into the client call rather than shown here.
            // `TaskShower` is the callback for the result.
            RestApiClientFactory.CLIENT.publish(taskTitle, taskUserSolution, new TaskShower(), project, appManageInfo, advertisementDialog);

            // send statistic
            try {
                // Fetched here only if the title came from the file and so no task info was loaded
                // earlier.
                if (taskInfo == null) {
                    taskInfo = RestApiClientFactory.CLIENT.getTask(taskKey);
                }
                GAService gaService = GAService.get(project);
                if (taskInfo != null && gaService != null) {
                    gaService.reportPublish(project,
                            String.valueOf(taskInfo.quest.level),
                            String.valueOf(taskInfo.quest.lesson),
                            taskKey
                    );
                }
            } catch (Exception e) {
                // Statistics errors stay in this inner catch, so a successful publish is not
                // reported as failed.
                logger.error(Configuration.getLogMessages().getString("log.error.ga.send.publish") + " : " + e.getClass().getName());
            }

        } catch (Exception e) {
            // Unlike the other buttons, this logs the exception object itself, which keeps the
            // stack trace.
            String message = Configuration.getMessages().getString("error.publish.general.message");
            logger.error(Configuration.getLogMessages().getString("log.error.publish.general.message"), e);
            Messages.showErrorDialog(message,
                    Configuration.getMessages().getString("error.title"));
        }
    }
}
