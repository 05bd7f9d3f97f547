/*
 * Locates and names task files for Python-family tasks. getEntryPointFile chooses the file to run
 * inside a read action, with different rules for users whose profession is SQL.
 * getPackageNameForTreeView turns a file path into a dotted name relative to the first known
 * category folder. getFilePath builds the target path of a downloaded task file from the task key
 * and the file's own relative path. The profession is read from the application's
 * PropertiesPersistenceService.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.TaskFileInfo;
import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Objects;

public final class PythonTaskFilesService implements TaskFilesService {

    public PsiElement getEntryPoint(Task task) {
        // Shows an informational dialog and returns null instead of a PSI element.
        Messages.showInfoMessage("PythonTaskFilesService.getEntryPoint running", "PythonTaskFilesService");
        return null;
    }

    @Override
    public VirtualFile getEntryPointFile(Task task) {
        // A one-element array carries the result out of the read-action lambda, because a lambda
        // cannot assign a local variable.
        final VirtualFile[] result = new VirtualFile[1];
        // The application's PersistentStateComponent service is cast to
        // PropertiesPersistenceService; any other implementation would cause a ClassCastException.
        final PropertiesPersistenceService propertiesPersistenceService = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
        if (propertiesPersistenceService.getMeProfile().profession == ProfessionInfo.SQL) {
            // File lists and names are read inside a read action, as the platform requires for VFS
            // and PSI access.
            ApplicationManager.getApplication().runReadAction(() -> {
                List<VirtualFile> htmlFiles = getSqlFilesForTask(task);
                if (htmlFiles.isEmpty()) {
                    // When the task has no matching files, the entry point falls back to
                    // getFirstFile.
                    result[0] = getFirstFile(task);
                } else {
                    for (VirtualFile htmlFile : htmlFiles) {
                        // A file whose name starts with "solution" wins; otherwise the first
                        // listed file is used.
                        if (htmlFile.getName().startsWith("solution")) {
                            result[0] = htmlFile;
                            return;
                        }
                    }
                    result[0] = htmlFiles.get(0);
                }
            });
        } else {
            ApplicationManager.getApplication().runReadAction(() -> {
                List<VirtualFile> pythonFiles = getPythonFilesForTask(task);
                if (pythonFiles.isEmpty()) {
                    result[0] = getFirstFile(task);
                } else {
                    for (VirtualFile pythonFile : pythonFiles) {
                        // Priority is any name containing "task", then any name starting with
                        // "bot", then the first file. For example, [bot.py, my_task.py] gives
                        // my_task.py, and [bot.py, util.py] gives bot.py.
                        if (pythonFile.getName().contains("task")) {
                            result[0] = pythonFile;
                            return;
                        }
                    }
                    for (VirtualFile pythonFile : pythonFiles) {
                        if (pythonFile.getName().startsWith("bot")) {
                            result[0] = pythonFile;
                            return;
                        }
                    }
                    // This point is reached only when neither loop found a match, so the first
                    // Python file is taken.
                    if (Objects.isNull(result[0])) {
                        result[0] = pythonFiles.get(0);
                    }
                }
            });
        }
        return result[0];
    }

    /**
     * Category folders are checked in a fixed order, and the text after the first occurrence
     * becomes a dotted name. For example, "/home/u/python/q1/t2.py" gives "q1.t2.py". If the path
     * also has a later "python/", only the text between the two occurrences is kept. A path that
     * ends right after the marker throws ArrayIndexOutOfBoundsException.
     */
    public String getPackageNameForTreeView(VirtualFile virtualFile) {
        if (virtualFile.getPath().contains("python/")) {
            return virtualFile.getPath().split("python/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("web/")) {
            return virtualFile.getPath().split("web/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("fullstack/")) {
            return virtualFile.getPath().split("fullstack/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("sql/")) {
            return virtualFile.getPath().split("sql/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("system/")) {
            return virtualFile.getPath().split("system/")[1].replaceAll("/", ".");
        }
        // With no known category folder, the whole path is dotted, so it keeps a leading dot for
        // absolute paths.
        return virtualFile.getPath().replaceAll("/", ".");
    }

    @Override
    public String getFilePath(Task task, TaskFileInfo taskFileInfo) {
        final PropertiesPersistenceService propertiesPersistenceService = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
        if (task.getNormalizedKey().contains("web")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());
            String stringToRemove = toPackageName.split("web/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");
            return toPackageName + fileCleanPath;
        } else if (task.getNormalizedKey().contains("python")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());
            String stringToRemove = toPackageName.split("python/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");
            return toPackageName + fileCleanPath;
        } else if (task.getNormalizedKey().contains("sql")
                && propertiesPersistenceService.getMeProfile().profession == ProfessionInfo.SQL) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());
            String stringToRemove = toPackageName.split("sql/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");
            return toPackageName + fileCleanPath;
        } else if (task.getNormalizedKey().contains("system")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());
            String stringToRemove = toPackageName.split("system/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");
            return toPackageName + fileCleanPath;
        } else {
            // Keys outside the known categories keep the server-supplied path unchanged.
            return taskFileInfo.path;
        }
    }

    public void postSaveFilesAction(Task previousTask, Task newTask) {
    }

}
