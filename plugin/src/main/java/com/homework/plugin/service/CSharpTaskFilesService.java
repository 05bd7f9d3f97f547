/*
 * Locates and arranges a task's files for a Rider C# project. getEntryPointFile picks the file to
 * open for a task, choosing between SQL and Python file lists by the user's profession.
 * getPackageNameForTreeView and getFilePath map paths onto the folder after a language marker such
 * as csharp/. postSaveFilesAction changes which task folder the Rider project includes: it builds
 * workspace views on the calling thread and runs the Exclude and Include actions later on the
 * event thread.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.TaskFileInfo;
import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.backend.workspace.WorkspaceModel;
import com.intellij.psi.PsiElement;
import com.jetbrains.rider.projectView.ProjectElementView;
import com.jetbrains.rider.projectView.ProjectEntityView;
import com.jetbrains.rider.projectView.ProjectVirtualFileView;
import com.jetbrains.rider.projectView.actions.ExcludeAction;
import com.jetbrains.rider.projectView.actions.IncludeAction;
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CSharpTaskFilesService implements TaskFilesService {

    /**
     * Shows an information message and returns null, so callers receive no PSI entry point.
     */
    public PsiElement getEntryPoint(Task task) {

        Messages.showInfoMessage("PythonTaskFilesService.getEntryPoint running", "PythonTaskFilesService");

        return null;
    }

    public VirtualFile getEntryPointFile(Task task) {
        // Single-slot array the read-action lambdas write into; runReadAction runs synchronously,
        // so result[0] is set before the return.
        VirtualFile[] result = new VirtualFile[1];
        // The settings component is fetched by the PersistentStateComponent interface and cast, so
        // the registered instance must be a PropertiesPersistenceService.
        PropertiesPersistenceService settingsPersistenceService = (PropertiesPersistenceService) ApplicationManager
                .getApplication()
                .getService(PersistentStateComponent.class);

        if (settingsPersistenceService.getMeProfile().profession == ProfessionInfo.SQL) {

            ApplicationManager.getApplication().runReadAction(() -> {

                List<VirtualFile> sqlFilesForTask = getSqlFilesForTask(task);

                // With no SQL files, getFirstFile supplies the result; otherwise a file whose name
                // starts with solution wins, else the first listed file.
                if (sqlFilesForTask.isEmpty()) {
                    result[0] = getFirstFile(task);
                    return;
                }

                for (VirtualFile file : sqlFilesForTask) {
                    if (file.getName().startsWith("solution")) {
                        result[0] = file;
                        return;
                    }
                }

                result[0] = sqlFilesForTask.get(0);
            });
        } else {

            // do read action
            ApplicationManager.getApplication().runReadAction(() -> {

                List<VirtualFile> pythonFilesForTask = getPythonFilesForTask(task);

                if (pythonFilesForTask.isEmpty()) {
                    result[0] = getFirstFile(task);
                    return;
                }

                // The first file whose name contains task wins, so my_task.py beats main.py; with
                // no match the first listed file is used.
                for (VirtualFile file : pythonFilesForTask) {
                    if (file.getName().contains("task")) {
                        result[0] = file;
                        return;
                    }
                }

                if (Objects.isNull(result[0])) {
                    result[0] = pythonFilesForTask.get(0);
                }
            });
        }
        return result[0];
    }

    /**
     * Markers are tried in the order python/, web/, chatgptapp/, fullstack/, sql/, system/,
     * csharp/, and the text after the first match has its slashes turned into dots:
     * /home/u/csharp/l1/Program.cs becomes l1.Program.cs. Because only split element 1 is kept, a
     * marker that appears twice cuts the name at its second occurrence. A path with no marker is
     * dotted whole and starts with a dot.
     */
    public String getPackageNameForTreeView(VirtualFile virtualFile) {
        if (virtualFile.getPath().contains("python/")) {
            return virtualFile.getPath().split("python/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("web/")) {
            return virtualFile.getPath().split("web/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("chatgptapp/")) {
            return virtualFile.getPath().split("chatgptapp/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("fullstack/")) {
            return virtualFile.getPath().split("fullstack/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("sql/")) {
            return virtualFile.getPath().split("sql/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("system/")) {
            return virtualFile.getPath().split("system/")[1].replaceAll("/", ".");
        } else if (virtualFile.getPath().contains("csharp/")) {
            return virtualFile.getPath().split("csharp/")[1].replaceAll("/", ".");
        } else {
            return virtualFile.getPath().replaceAll("/", ".");
        }
    }

    /**
     * Rebuilds a file's path under the task's package: the part of the package after the language
     * marker is removed from fileInfo.path, and the package is prepended. With package
     * a/csharp/l1/ and file path l1/Main.cs, find is l1/, leaving Main.cs, so the result is
     * a/csharp/l1/Main.cs.
     */
    public String getFilePath(Task task, TaskFileInfo fileInfo) {

        PropertiesPersistenceService settingsPersistenceService = (PropertiesPersistenceService) ApplicationManager
                .getApplication()
                .getService(PersistentStateComponent.class);

        // The task key is checked in the order web, python, chatgptapp, csharp, sql (only for an
        // SQL profession), system. The package from taskKeyToPackageName must contain the same
        // marker followed by a slash, or split yields no element 1. Any other key returns
        // fileInfo.path unchanged.
        if (task.getNormalizedKey().contains("web")) {
            String source = taskKeyToPackageName((String) task.getNormalizedKey());
            String find = source.split("web/")[1];
            // replace removes every occurrence of find, not only a leading one.
            String replace = fileInfo.path.replace(find, "");
            return source + replace;
        } else if (task.getNormalizedKey().contains("python")) {
            String source = taskKeyToPackageName((String) task.getNormalizedKey());
            String find = source.split("python/")[1];
            String replace = fileInfo.path.replace(find, "");
            return source + replace;
        } else if (task.getNormalizedKey().contains("chatgptapp")) {
            String source = taskKeyToPackageName((String) task.getNormalizedKey());
            String find = source.split("chatgptapp/")[1];
            String replace = fileInfo.path.replace(find, "");
            return source + replace;
        } else if (task.getNormalizedKey().contains("csharp")) {
            String source = taskKeyToPackageName((String) task.getNormalizedKey());
            String find = source.split("csharp/")[1];
            String replace = fileInfo.path.replace(find, "");
            return source + replace;
        } else if (task.getNormalizedKey().contains("sql")
                && (settingsPersistenceService.getMeProfile().profession == ProfessionInfo.SQL)) {
            String source = taskKeyToPackageName((String) task.getNormalizedKey());
            String find = source.split("sql/")[1];
            String replace = fileInfo.path.replace(find, "");
            return source + replace;
        } else if (task.getNormalizedKey().contains("system")) {
            String source = taskKeyToPackageName((String) task.getNormalizedKey());
            String find = source.split("system/")[1];
            String replace = fileInfo.path.replace(find, "");
            return source + replace;
        } else {
            return fileInfo.path;
        }
    }

    /**
     * Excludes the previous task's root folder from the Rider project and includes the new task's;
     * a null task or a null root leaves that list empty.
     */
    public void postSaveFilesAction(Task previousTask, Task newTask) {
        Project currentProject = ApplicationManager.getApplication().getService(PluginRegistry.class)
                .getCurrentProject();

        List<ProjectElementView> filesToExclude = new ArrayList<>();
        List<ProjectElementView> filesToInclude = new ArrayList<>();

        TaskFilesService taskFilesService = ApplicationManager
                .getApplication().getService(PluginServiceProvider.class)
                        .getService(TaskFilesService.class);

        if (previousTask != null) {
            VirtualFile prevTaskVf = taskFilesService.getTaskFilesRootVirtualFile(previousTask);
            if (prevTaskVf != null)
                filesToExclude.addAll(getProjectElementsViewForExclude(prevTaskVf, currentProject));
        }

        if (newTask != null) {
            VirtualFile newTaskVf = taskFilesService.getTaskFilesRootVirtualFile(newTask);
            if (newTaskVf != null) {
                // A failure while building the include view is swallowed, leaving the include list
                // empty.
                try {
                    filesToInclude.addAll(getProjectElementsViewForInclude(newTaskVf, currentProject));
                } catch (Exception e) {
                }
            }
        }

        // The actions run later on the event thread, exclude first and then include, each looked
        // up by action ID and cast; any failure is only printed.
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                ActionManager am = ActionManager.getInstance();
                final ExcludeAction excludeAction = (ExcludeAction) am.getAction("ExcludeAction");
                excludeAction.execute(currentProject, filesToExclude);
                final IncludeAction includeAction = (IncludeAction) am.getAction("IncludeAction");
                includeAction.execute(currentProject, filesToInclude);

            } catch (Throwable t) {
                System.out.println(t);
            }

        });
    }

    /**
     * Wraps the folder as a ProjectVirtualFileView built from the file alone, not from a workspace
     * entity.
     */
    private List<ProjectElementView> getProjectElementsViewForInclude(VirtualFile vf, Project project) {
        WorkspaceModel model = WorkspaceModel.getInstance(project);
        var urlManager = model.getVirtualFileUrlManager();
        urlManager.findByUrl(vf.getUrl());

        var view = new ProjectVirtualFileView(project, vf);

        List<ProjectElementView> result = new ArrayList<>();
        result.add(view);
        return result;
    }

    /**
     * Maps the folder's URL to workspace-model entities in the current snapshot, so the view for
     * exclusion is backed by a project entity.
     */
    private List<ProjectElementView> getProjectElementsViewForExclude(VirtualFile vf, Project project) {
        WorkspaceModel model = WorkspaceModel.getInstance(project);
        var urlManager = model.getVirtualFileUrlManager();
        var fileUrl = urlManager.findByUrl(vf.getUrl());
        var snapshot = model.getCurrentSnapshot();
        var urlIndex = snapshot.getVirtualFileUrlIndex();
        var entities = urlIndex.findEntitiesByUrl(fileUrl);
        // Takes the first entity for the URL; with none, nothing is excluded.
        var entityIterator = entities.iterator();
        if (!entityIterator.hasNext()) {
            return new ArrayList<>();
        }
        var entity = entityIterator.next();
        // The first entity must be a ProjectModelEntity; any other type throws ClassCastException,
        // which postSaveFilesAction does not catch.
        var projectModelEntity = (ProjectModelEntity) entity;

        var view = new ProjectEntityView(project, projectModelEntity);

        List<ProjectElementView> result = new ArrayList<>();
        result.add(view);
        return result;
    }
}
