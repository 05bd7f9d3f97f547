/*
 * Locates and names the files of a task: the class holding a main method, the file to treat as a
 * task's entry point, a dotted name for a directory in the tree view, and the local path for a
 * task file sent by the server. Most branches depend on the profession in the user's profile. That
 * profile is read from the PropertiesPersistenceService registered as the application's
 * PersistentStateComponent. Branches also depend on substrings of the task's normalized key. File
 * lists come from getJavaFilesForTask, getHtmlFilesForTask and getSqlFilesForTask, with
 * getFirstFile as the fallback whenever no better candidate is found.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.TaskFileInfo;
import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.impl.file.PsiDirectoryFactory;
import com.intellij.psi.util.PsiClassUtil;
import com.intellij.psi.util.PsiMethodUtil;
import com.intellij.psi.util.PsiUtil;

import java.util.List;

public final class JavaTaskFilesService implements TaskFilesService {
    /**
     * The registry is fetched once at construction, but the current project is read from it on
     * every call.
     */
    private final PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);

    @Override
    public PsiClass getEntryPoint(Task task) {
        // Files are scanned in list order and classes in declaration order. The first class with a
        // main method wins, and null is returned when none has one.
        List<VirtualFile> javaFiles = getJavaFilesForTask(task);

        for (VirtualFile javaFile : javaFiles) {
            PsiJavaFile psiFile = (PsiJavaFile) PsiUtil.getPsiFile(pluginRegistry.getCurrentProject(), javaFile);
            PsiClass[] classes = psiFile.getClasses();

            for (PsiClass aClass : classes) {
                if (PsiMethodUtil.findMainMethod(aClass) != null) {

                    return aClass;
                }
            }
        }
        return null;
    }

    @Override
    public VirtualFile getEntryPointFile(Task task) {
        // A one-element array lets the read-action lambdas below store the chosen file for the
        // return statement.
        final VirtualFile[] result = new VirtualFile[1];

        final PropertiesPersistenceService settings =
                (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);

        // For frontend profiles, the first HTML file whose name starts with "index" wins, then the
        // first starting with "task", then the first HTML file. For example, [about.html,
        // task1.html, index.html] yields index.html. With no HTML files, getFirstFile decides.
        if (settings.getMeProfile().profession == ProfessionInfo.FRONTEND_FULLSTACK) {
            ApplicationManager.getApplication().runReadAction(() -> {

                List<VirtualFile> htmlFiles = getHtmlFilesForTask(task);

                if (htmlFiles.isEmpty()) {
                    result[0] = getFirstFile(task);
                    return;
                }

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
        } else if (settings.getMeProfile().profession == ProfessionInfo.SQL) {
            // For SQL profiles, the first file whose name starts with "solution" wins, otherwise
            // the first SQL file. With none, getFirstFile decides.
            ApplicationManager.getApplication().runReadAction(() -> {
                List<VirtualFile> sqlTasks = getSqlFilesForTask(task);

                if (sqlTasks.isEmpty()) {
                    result[0] = getFirstFile(task);
                    return;
                }

                for (VirtualFile sqlFile : sqlTasks) {
                    if (sqlFile.getName().startsWith("solution")) {
                        result[0] = sqlFile;
                        return;
                    }
                }
                result[0] = sqlTasks.get(0);
            });

        } else {
            ApplicationManager.getApplication().runReadAction(() -> {
                List<VirtualFile> javaFiles = getJavaFilesForTask(task);

                if (javaFiles.isEmpty()) {
                    result[0] = getFirstFile(task);

                    return;
                }

                // A name ending in "App.java" takes priority over the runnable-class scan below.
                // For example, in [Util.java, MyApp.java] MyApp.java is chosen without parsing any
                // file.
                for (VirtualFile javaFile : javaFiles) {
                    if (javaFile.getName().endsWith("App.java")) {
                        result[0] = javaFile;

                        return;
                    }
                }

                for (VirtualFile javaFile : javaFiles) {
                    PsiJavaFile psiFile = (PsiJavaFile) PsiUtil.getPsiFile(pluginRegistry.getCurrentProject(), javaFile);
                    PsiClass[] classes = psiFile.getClasses();

                    for (PsiClass aClass : classes) {
                        // The true argument requires the runnable class to be public. The file
                        // holding the first such class is returned.
                        if (PsiClassUtil.isRunnableClass(aClass, true)) {
                            result[0] = javaFile;

                            return;
                        }
                    }
                }
                // Reached only when no file matched either rule, so result is still null and
                // getFirstFile decides.
                if (result[0] == null) {
                    result[0] = getFirstFile(task);
                }
            });
        }
        return result[0];
    }

    @Override
    public String getPackageNameForTreeView(VirtualFile virtualFile) {
        final PropertiesPersistenceService settings =
                (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);

        // Profession branches build the name from the path text after the first "web/", "system/"
        // or "java/", with slashes turned into dots. For example, ".../web/lesson1/page" gives
        // "lesson1.page". Frontend paths containing "sql" skip to the PSI lookup instead.
        if (settings.getMeProfile().profession == ProfessionInfo.FRONTEND_FULLSTACK && !virtualFile.getPath().contains("sql")) {
            return virtualFile.getPath().split("web/")[1].replaceAll("/", ".");
        } else if (settings.getMeProfile().profession == ProfessionInfo.DOCKER) {
            return virtualFile.getPath().split("system/")[1].replaceAll("/", ".");
        } else if (settings.getMeProfile().profession == ProfessionInfo.JAVA_25) {
            return virtualFile.getPath().split("java/")[1].replaceAll("/", ".");
        }

        final String[] packageName = new String[1];

        // Otherwise the name is the directory's qualified package name, computed inside a read
        // action and passed out through a one-element array.
        PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(pluginRegistry.getCurrentProject()).createDirectory(virtualFile);
        ApplicationManager.getApplication().runReadAction(() -> packageName[0] = PsiDirectoryFactory.getInstance(pluginRegistry.getCurrentProject()).getQualifiedName(psiDirectory, true));

        return packageName[0];
    }

    @Override
    public String getFilePath(Task task, TaskFileInfo taskFileInfo) {
        final PropertiesPersistenceService settings =
                (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);

        // For an SQL profile with an SQL key, the key's package path is prefixed and the segment
        // after "sql/" is stripped from the server path. For example, "tasks/sql/lesson1" and
        // "lesson1/query.sql" give "tasks/sql/lesson1/query.sql". replace removes every occurrence
        // of that segment, not just a leading one.
        if (task.getNormalizedKey().contains("sql") && settings.getMeProfile().profession == ProfessionInfo.SQL) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());

            String stringToRemove = toPackageName.split("sql/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");

            return toPackageName + fileCleanPath;

        } else if (settings.getMeProfile().profession == ProfessionInfo.FRONTEND_FULLSTACK || task.getNormalizedKey().contains("sql")) {
            return taskFileInfo.path;
        } else if (settings.getMeProfile().profession == ProfessionInfo.FRONTEND_FULLSTACK || task.getNormalizedKey().contains("web")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());

            String stringToRemove = toPackageName.split("web/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");

            return toPackageName + fileCleanPath;
        } else if (settings.getMeProfile().profession == ProfessionInfo.JAVA_25 && task.getNormalizedKey().contains("java")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());

            String stringToRemove = toPackageName.split("java/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");

            return toPackageName + fileCleanPath;
        } else if (task.getNormalizedKey().contains("python")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());

            String stringToRemove = toPackageName.split("python/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");

            return toPackageName + fileCleanPath;
        } else if (task.getNormalizedKey().contains("system")) {
            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());

            String stringToRemove = toPackageName.split("system/")[1];
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");

            return toPackageName + fileCleanPath;
        } else if (settings.getMeProfile().profession == ProfessionInfo.JAVA_MARATHON) {

            String toPackageName = taskKeyToPackageName(task.getNormalizedKey());
            String stringToRemove = "marathon/halloweenbot";
            String fileCleanPath = taskFileInfo.path.replace(stringToRemove, "");
            return toPackageName + fileCleanPath;
        }
        // Any other combination keeps the server path as it is.
        return taskFileInfo.path;
    }

    @Override
    public void postSaveFilesAction(Task previousTask, Task newTask) {
        // stub method.
    }
}
