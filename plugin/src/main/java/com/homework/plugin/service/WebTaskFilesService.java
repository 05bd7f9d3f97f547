/*
 * Locates task files for web-style projects and maps their paths. The entry-point lookup branches
 * on the profession stored in the persisted settings profile. It collects candidate files under a
 * read action, ranks them by name prefix, and falls back to the first task file when the list is
 * empty. Tree labels are made by cutting a path after a known language folder and turning slashes
 * into dots, and task file paths are rebuilt from the package path of the task key. The PSI-based
 * entry point returns null.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.TaskFileInfo;
import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

public final class WebTaskFilesService implements TaskFilesService {
    @Override
    public PsiElement getEntryPoint(Task task) {
        return null;
    }

    /**
     * Picks the file to open for a task: solution.sql for SQL, page.ts or route.ts for ChatGPT apps,
     * otherwise an index or task HTML file, falling back to the first matching file.
     *
     * @return entry point virtual file of the task
     */
    public VirtualFile getEntryPointFile(Task task) {
        // A one-element array carries the chosen file out of the read-action lambdas, which cannot
        // assign a local variable.
        final VirtualFile[] result = new VirtualFile[1];
        final PropertiesPersistenceService settings =
                (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
        if (settings.getMeProfile().profession == ProfessionInfo.SQL) {
            ApplicationManager.getApplication().runReadAction(() -> {
                List<VirtualFile> sqlTasks = getSqlFilesForTask(task);
                if (sqlTasks.isEmpty()) {
                    result[0] = getFirstFile(task);
                    return;
                }

                // Among SQL files, a name starting with "solution" wins; otherwise the first SQL
                // file in list order is used.
                for (VirtualFile htmlFile : sqlTasks) {
                    if (htmlFile.getName().startsWith("solution")) {
                        result[0] = htmlFile;
                        return;
                    }
                }

                result[0] = sqlTasks.get(0);
            });
        } else {
            if (settings.getMeProfile().profession == ProfessionInfo.CHATGPT_APPS) {
                ApplicationManager.getApplication().runReadAction(() -> {
                    List<VirtualFile> allFiles = getAllFilesForTask(task);
                    if (allFiles.isEmpty()) {
                        result[0] = getFirstFile(task);
                        return;
                    }
                    // page.ts is searched across all files before route.ts, so a task holding both
                    // opens page.ts even if route.ts comes first in the list.
                    for (VirtualFile files : allFiles) {
                        if (files.getName().startsWith("page.ts")) {
                            result[0] = files;
                            return;
                        }
                    }
                    for (VirtualFile files : allFiles) {
                        if (files.getName().startsWith("route.ts")) {
                            result[0] = files;
                            return;
                        }
                    }
                    result[0] = allFiles.get(0);
                });
            } else {
                ApplicationManager.getApplication().runReadAction(() -> {
                    List<VirtualFile> htmlFiles = getHtmlFilesForTask(task);
                    if (htmlFiles.isEmpty()) {
                        result[0] = getFirstFile(task);
                        return;
                    }

                    // Two passes give index-prefixed files priority over task-prefixed ones
                    // regardless of list order, with the first HTML file as the last resort.
                    for (VirtualFile htmlFile : htmlFiles) {
                        if (htmlFile.getName().startsWith("index")) {
                            result[0] = htmlFile;
                            return;
                        }
                    }
                    for (VirtualFile htmlFile : htmlFiles) {
                        if (htmlFile.getName().startsWith("task")) {
                            result[0] = htmlFile;
                            return;
                        }
                    }
                    result[0] = htmlFiles.get(0);
                });
            }
        }

        return result[0];
    }

    @Override
    public void postSaveFilesAction(final Task previousTask, final Task newTask) {
        // do nothing
    }

    @Override
    public String getPackageNameForTreeView(final VirtualFile virtualFile) {
        // Checks run in a fixed order, and the first folder name found in the path decides;
        // because contains and split match substrings, "/home/u/web/a/b.html" becomes "a.b.html",
        // and text after a second "web/" is dropped.
        if (virtualFile.getPath().contains("python/")) {
            return virtualFile.getPath().split("python/")[1].replaceAll("/", ".");
        }

        if (virtualFile.getPath().contains("web/")) {
            return virtualFile.getPath().split("web/")[1].replaceAll("/", ".");
        }

        if (virtualFile.getPath().contains("chatgptapp/")) {
            return virtualFile.getPath().split("chatgptapp/")[1].replaceAll("/", ".");
        }

        if (virtualFile.getPath().contains("fullstack/")) {
            return virtualFile.getPath().split("fullstack/")[1].replaceAll("/", ".");
        }

        if (virtualFile.getPath().contains("system/")) {
            return virtualFile.getPath().split("system/")[1].replaceAll("/", ".");
        }

        // Paths without any known folder keep their full absolute form, with every slash turned
        // into a dot.
        return virtualFile.getPath().replaceAll("/", ".");
    }

    @Override
    public String getFilePath(Task task, TaskFileInfo taskFileInfo) {
        PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
        // Each branch removes every literal occurrence of the segment after the language folder
        // from the file's path and prefixes the package path: if the package path were "t/web/a1"
        // and the file path "a1/index.html", the result is "t/web/a1/index.html".
        if (task.getNormalizedKey().contains("web")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());
            String stringToRemove = toPackageName.split("web/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");

            return toPackageName + fileCleanPath;
        }

        if (task.getNormalizedKey().contains("python")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());
            String stringToRemove = toPackageName.split("python/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");

            return toPackageName + fileCleanPath;
        }

        // SQL keys are only remapped when the profile's profession is SQL; keys that match no
        // branch keep the task file's path unchanged.
        if (task.getNormalizedKey().contains("sql") && settings.getMeProfile().profession == ProfessionInfo.SQL) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());
            String stringToRemove = toPackageName.split("sql/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");

            return toPackageName + fileCleanPath;
        }

        if (task.getNormalizedKey().contains("system")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());
            String stringToRemove = toPackageName.split("system/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");

            return toPackageName + fileCleanPath;
        }

        return taskFileInfo.path;
    }

}
