/*
 * Shows a side-by-side diff between the user's files for the current task and the reference
 * solution fetched from the server. showCorrectSolution checks that a task and a project are
 * selected, requests the solution asynchronously, and on completion copies both sides into
 * in-memory dummy roots before opening the IDE diff viewer. The solution's file paths carry a
 * prefix derived from the task's normalized key and the user's profession.
 * templateToDummyVirtualFile strips that prefix so both trees share the same relative layout.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.TaskFileInfo;
import com.homework.plugin.client.dto.TaskTemplateInfo;
import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManager;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.dummy.DummyFileSystem;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;

public final class CorrectSolutionService {
    private final TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
    private final PluginRegistry projectService = ApplicationManager.getApplication().getService(PluginRegistry.class);
    private final TaskFilesService taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);
    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    public void showCorrectSolution() {
        Task currentTask = taskDispatcher.getCurrentTask();
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);

        // A missing task or project shows a localized dialog. A null future further down is only
        // logged, with no dialog.
        if (Objects.isNull(currentTask)) {
            LOG.log(Level.WARNING, "Couldn't show correct solution, because current task is null.");
            Messages.showErrorDialog(localizer.getString("task.not.selected"), localizer.getString("window.error.title"));
            return;
        }

        Project currentProject = projectService.getCurrentProject();
        if (Objects.isNull(currentProject)) {
            LOG.log(Level.WARNING, "Couldn't show correct solution, because current project is null.");
            Messages.showErrorDialog(localizer.getString("project.not.selected"), localizer.getString("window.error.title"));
            return;
        }

        CompletableFuture<TaskTemplateInfo> correctSolution = PluginHttpClient.getInstance().getCorrectSolution(currentTask.getKey());

        if (Objects.isNull(correctSolution)) {
            LOG.log(Level.SEVERE, String.format("Correct solution for task %s is null", currentTask.getKey()));
            return;
        }

        correctSolution.whenComplete((taskTemplateInfo, throwable) -> {
            if (Objects.nonNull(throwable)) {
                LOG.log(Level.SEVERE, "Error while retrieving correct solution for task " + currentTask.getKey(), throwable);
                return;
            }

            try {
                // Creating dummy files modifies the virtual file system, which needs a write
                // action on the UI thread, so the work is handed to invokeLater from the
                // completion thread. This outer try only covers scheduling, and failures inside
                // the write action are caught by the inner one.
                ApplicationManager.getApplication().invokeLater(() ->
                    ApplicationManager.getApplication().runWriteAction(()-> {
                        try {
                            VirtualFile userFiles = taskFilesService.getTaskFilesRootVirtualFile(currentTask);

                            VirtualFile userDummyFiles = userFilesToDummyVirtualFile(userFiles);

                            PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);

                            String correctSolutionFileName = null;

                            // The branches are tried in order and the first match wins, so a key
                            // containing both "python" and "web" uses the python prefix. The name
                            // is whatever follows the first "<lang>." separator. Example:
                            // "python.basics.task1" gives "basics.task1".
                            String normalizedKey = currentTask.getNormalizedKey();
                            if (normalizedKey.contains("python")) {
                                correctSolutionFileName = normalizedKey.split("python\\.")[1];
                            } else if(normalizedKey.contains("web")) {
                                correctSolutionFileName = normalizedKey.split("web\\.")[1];
                            } else if(normalizedKey.contains("csharp")) {
                                correctSolutionFileName = normalizedKey.split("csharp\\.")[1];
                            } else if(normalizedKey.contains("fullstack")) {
                                correctSolutionFileName = normalizedKey.split("fullstack\\.")[1];
                            } else if(normalizedKey.contains("system")) {
                                correctSolutionFileName = normalizedKey.split("system\\.")[1];
                            } else if (normalizedKey.contains("sql") && settings.getMeProfile().profession == ProfessionInfo.SQL) {
                                correctSolutionFileName = normalizedKey.split("sql\\.")[1];
                            } else if (normalizedKey.contains("java") && settings.getMeProfile().profession == ProfessionInfo.JAVA_25) {
                                correctSolutionFileName = normalizedKey.split("java\\.")[1];
                            } else if (settings.getMeProfile().profession == ProfessionInfo.JAVA_MARATHON) {
                                // For the marathon profession the prefix is a path rather than a
                                // dotted key. The dot-to-slash mapping below then produces
                                // "myproject/".
                                correctSolutionFileName = "myproject";
                            } else {
                                // With the whole key, the later dot-to-slash step strips a prefix
                                // equal to the full key path from every file.
                                correctSolutionFileName = normalizedKey;
                            }

                            // The solution's own prefix is stripped inside this call, so the
                            // right-hand tree starts at the same relative level as the user's
                            // copied root.
                            VirtualFile correctSolutionDummyFile = templateToDummyVirtualFile(taskTemplateInfo, "Correct solution", correctSolutionFileName);

                            DiffContentFactory factory = DiffContentFactory.getInstance();

                            DiffContent userSolutionContent = factory.create(currentProject, userDummyFiles);
                            DiffContent correctSolutionContent = factory.create(currentProject, correctSolutionDummyFile);

                            // The user's copy is the left side and the reference solution is the
                            // right side. The titles below follow that order.
                            DiffRequest diffRequest = new SimpleDiffRequest(
                                    "Compare User and Correct Solution",
                                    userSolutionContent,
                                    correctSolutionContent,
                                    "User solution",
                                    "Correct solution");

                            DiffManager.getInstance().showDiff(currentProject, diffRequest);
                            LOG.log(Level.INFO, String.format("DiffManager for task %s shown.", currentTask.getKey()));
                        } catch (Exception e) {
                            LOG.log(Level.SEVERE, "Error while creating DiffRequest content for task " + currentTask.getKey(), e);
                        }
                    })
                );
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Error while creating DiffRequest content for task " + currentTask.getKey(), e);
            }
        });
    }

    /**
     * Filters by substring of the full path, so any path containing one of these strings anywhere
     * is left out. Because a child's path contains its parent's, everything under an excluded
     * directory is excluded too.
     */
    private VirtualFile userFilesToDummyVirtualFile(VirtualFile userFile) throws IOException {
        VirtualFile result = DummyFileSystem.getInstance().createRoot("User Solution");
        VfsUtil.copyDirectory(null, userFile, result, virtualFile -> !virtualFile.getPath().contains("target")
                && !virtualFile.getPath().contains("jpg")
                && !virtualFile.getPath().contains("package-lock.json")
                && !virtualFile.getPath().contains("node_modules")
                && !virtualFile.getPath().contains(".next")
                && !virtualFile.getPath().contains("next-env.d.ts")
        );
        return result;
    }

    /**
     * Trims the key at the first ".big" and then at the first ".part", turns its dots into
     * slashes, and removes that prefix plus "/" from each file path. The remaining segments become
     * directories and a file under a fresh dummy root. Example: key "basics.task1.part2" becomes
     * "basics/task1/", so "basics/task1/src/Main.java" becomes src/Main.java.
     */
    public VirtualFile templateToDummyVirtualFile(TaskTemplateInfo taskTemplateInfo, String root, String taskKey) throws IOException {
        if (taskKey.contains("big")) {
            taskKey = taskKey.replaceFirst("\\.big.*", "");
        }

        if (taskKey.contains("part")) {
            taskKey = taskKey.replaceFirst("\\.part.*", "");
        }

        DummyFileSystem fileSystem = DummyFileSystem.getInstance();
        VirtualFile result = fileSystem.createRoot(root);

        for (TaskFileInfo taskFileInfo : taskTemplateInfo.files) {
            PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);

            String pathToParse = taskFileInfo.path;

            // The profession is read from the stored profile once per file. For the marathon
            // profession this fixed directory is removed before the key prefix, matching the
            // "myproject" name chosen by the caller.
            if (settings.getMeProfile().profession == ProfessionInfo.JAVA_MARATHON) {
                pathToParse = pathToParse.replace("marathon/halloweenbot/", "");
            }

            // replace removes every occurrence of the prefix, not only a leading one. A path that
            // lacks the prefix keeps all of its segments.
            String[] splitPath = pathToParse.replace(taskKey.replaceAll("\\.", "/") + "/", "").split("/");

            VirtualFile parent = result;

            for (int i = 0 ; i < splitPath.length; i++ ) {
                // The last segment is the file and every earlier one is a directory. A directory
                // that already exists is reused for later files under it.
                if (splitPath.length - 1 == i) {
                    VirtualFile createdFile = fileSystem.createChildFile(null, parent, splitPath[i]);
                    Charset utf8 = StandardCharsets.UTF_8;
                    createdFile.setCharset(utf8);
                    Base64 base64 = new Base64();
                    // File contents arrive Base64-encoded and are stored as the decoded bytes. The
                    // UTF-8 charset set above tells the diff viewer how to show them as text.
                    createdFile.setBinaryContent(base64.decode(taskFileInfo.content));
                } else {
                    VirtualFile existing = parent.findChild(splitPath[i]);
                    parent = existing != null ? existing : fileSystem.createChildDirectory(null, parent, splitPath[i]);
                }
            }
        }

        return result;
    }
}
