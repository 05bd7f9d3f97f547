/*
 * Tracks the current task and moves the IDE through selecting, solving and leaving tasks.
 * taskSelected switches the current task and notifies listeners. It then opens existing task files
 * or downloads them first, and shows the condition and tool windows. taskSolved and
 * processChangeTask return the UI to task selection and clear the current task. The current task
 * and task tree are cached in fields, backed by the persisted settings and loaded from them
 * lazily. Three listener lists are called in registration order on the calling thread.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.client.dto.TaskTemplateInfo;
import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.northpanel.NorthPanelVisualisationMode;
import com.homework.plugin.popup.PluginPopupFactory;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.homework.plugin.task.TaskStatus;
import com.homework.plugin.task.TaskTree;
import com.homework.plugin.toolwindow.filestree.TaskFilesTree;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Task Dispatcher class, that manages system states during task selection, solution and task changes
 */
public final class TaskDispatcher {
    /**
     * The service registered for PersistentStateComponent must be a PropertiesPersistenceService,
     * or this cast fails when the dispatcher is created.
     */
    private final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
    private final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
    private final PluginRegistry registry = ApplicationManager.getApplication().getService(PluginRegistry.class);
    private final TaskFilesService taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);

    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    /**
     * Lazily filled from settings by getTaskTree; null means nothing is cached yet.
     */
    private TaskTree taskTree;

    /**
     * Null here means nothing is cached, not that settings hold no current task; getCurrentTask
     * may still load one.
     */
    private Task currentTask;
    private final PluginPopupFactory popupFactory = PluginPopupFactory.getInstance();

    private final List<TaskSelectedListener> taskSelectedListeners = new ArrayList<>();
    private final List<TaskDeselectedListener> taskDeselectedListeners = new ArrayList<>();
    private final List<TaskStatusListener> taskStatusListeners = new ArrayList<>();

    /**
     * With an empty cache, this needs both a task tree and a stored key. The key is then looked up
     * in the tree held by settings, not in the cached field, so a tree set only through
     * setTaskTree passes the check but is not searched.
     */
    public Task getCurrentTask() {
        if (currentTask == null) {
            TaskTree taskTree = getTaskTree();
            if (taskTree == null) {
                return null;
            }
            String currentTaskKey = settings.getCurrentTaskKey();
            if (currentTaskKey == null) {
                return null;
            }
            currentTask = (settings.getTaskTree() == null) ? null : settings.getTaskTree().getTaskByTaskKey(settings.getCurrentTaskKey());
        }
        return currentTask;
    }

    /**
     * Runs the post-save action with the old and new task before the field changes, then persists
     * the new key; null clears the stored key.
     */
    public void setCurrentTask(Task currentTask) {
        TaskFilesService taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);
        taskFilesService.postSaveFilesAction(this.currentTask, currentTask);
        this.currentTask = currentTask;
        settings.setCurrentTaskKey(currentTask == null ? null : currentTask.getKey());
    }

    /**
     * Task selected during task navigation (choice)
     *
     * @param task Task to switch on choice
     */
    public void taskConditionSelected(Task task) {
        // Registered as the active popup before it is shown.
        JBPopup taskPreviewPopup = popupFactory.createTaskPreviewPopup(task);
        registry.setActivePopup(taskPreviewPopup);
        taskPreviewPopup.showInFocusCenter();
    }

    public void taskSolved(Task task, TaskRunResult.TaskValidationResult validationResult) {
        repaintService.repaintTaskTreeView();
        repaintService.notifyTaskFiltersApplied();
        JBPopup taskSolvedPopup = popupFactory.createTaskSolvedPopup(task, validationResult);
        MeProfile meProfile = settings.getMeProfile();
        if (Objects.nonNull(meProfile)) {
            // Adds the reward to the cached profile and saves it, with a null reward counting as
            // zero. For example, 120 plus a reward of 15 gives 135, and 120 plus null stays 120.
            meProfile.blackMatter = meProfile.blackMatter + (validationResult.rewardDarkMatter == null ? 0 : validationResult.rewardDarkMatter);
            settings.setMeProfile(meProfile);
        }
        registry.setActivePopup(taskSolvedPopup);
        // Queued for the Swing event thread. When called from that thread, the popup appears only
        // after the status change and task switch below have run.
        SwingUtilities.invokeLater(taskSolvedPopup::showInFocusCenter);
        // Status listeners hear SOLVED before the task is left, so they see the task while it is
        // still current.
        changeTaskStatus(task, TaskStatus.SOLVED);
        processChangeTask();
    }

    /**
     * This method "chanelling" solution and choice modes and determine, in which way to switch the tasks
     */
    public void processChangeTask() {
        repaintService.setCurrentVisualisationMode(NorthPanelVisualisationMode.TASK_SELECTION);
        repaintService.hideTaskFilesView();

        // Deselect listeners must run before the task is cleared, because afterwards
        // getCurrentTask could no longer return it.
        taskDeselectedListeners.forEach(listener -> listener.taskDeselected(getCurrentTask()));

        // Triggers the post-save action from the old task to none and removes the stored key, so a
        // later getCurrentTask returns null.
        setCurrentTask(null);

        PluginToolWindowManager.getInstance().hideConditionToolWindow();
        PluginToolWindowManager.getInstance().showTaskToolWindow();
    }

    public void taskSelected(Task task) {

        // Passes the raw field, which can be null if the current task was never loaded from
        // settings, unlike processChangeTask, which uses getCurrentTask.
        taskDeselectedListeners.forEach(listener -> listener.taskDeselected(currentTask));

        // Read after the deselect listeners; this may load the previous task from settings.
        Task previousTask = getCurrentTask();
        setCurrentTask(task);
        Task newTask = getCurrentTask();

        taskSelectedListeners.forEach(listener -> listener.taskSelected(currentTask));
        // Files already on disk are opened directly unless the key contains "big" or "part". For
        // example, a key with "part" in it is downloaded again even when its files exist, and any
        // task without files is downloaded.
        if (taskFilesService.isTaskFilesExists(task) && !task.getKey().contains("big") && !task.getKey().contains("part")) {
            // The worker opens the entry file in the background while the file tree view is set up
            // on this thread.
            Thread thread = new Thread(new CloseFilesAndOpenCurrentTaskProcess(task), "CloseFilesAndOpenCurrentTaskProcess");
            thread.start(); // We can safely continue, if there is no files to download
            VirtualFile packageRootFile = taskFilesService.getTaskFilesRootVirtualFile(task);
            if (packageRootFile != null) {
                repaintService.showTaskFilesView();
                repaintService.registerTaskFilesTree(
                        new TaskFilesTree(registry.getCurrentProject(), packageRootFile));
                repaintService.repaintTaskFilesView();
            } else {
                LOG.log(Level.WARNING, "Package rootFile is null");
            }
        } else {
            taskFilesService.downloadTaskFiles(task, new DownloadTaskFilesCallback(task)); // We shouldn't move into open file before downloading is complete
        }

        PluginToolWindowManager.getInstance().showConditionToolWindow();
        PluginToolWindowManager.getInstance().showConditionTab();
        // Novice mode keeps the task tool window in front; otherwise the project view is shown
        // next to the condition.
        if (ApplicationManager.getApplication().getService(UserSettingsService.class).getUserSettings().isNoviceMode()) {
            PluginToolWindowManager.getInstance().showTaskToolWindow();
        } else {
            PluginToolWindowManager.getInstance().showProjectToolWindow();
        }

        repaintService.repaintTaskConditionPanel(task);
        repaintService.setCurrentVisualisationMode(NorthPanelVisualisationMode.TASK_SOLVING);
        repaintService.repaintTaskStyleCheckPanel(task, null);
        TaskFilesService taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);
        taskFilesService.postSaveFilesAction(previousTask, newTask);
    }

    /**
     * Sets the status first, so each listener sees the new status on the task as well as in the
     * argument.
     */
    public void changeTaskStatus(Task task, TaskStatus newStatus) {
        task.setTaskStatus(newStatus);
        taskStatusListeners.forEach(taskStatusListener -> taskStatusListener.statusChanged(task, newStatus));
    }

    /**
     * Download task files callback
     */
    private class DownloadTaskFilesCallback implements BiConsumer<TaskTemplateInfo, Throwable> {
        private final Task task;

        public DownloadTaskFilesCallback(Task task) {
            this.task = task;
        }

        @Override
        public void accept(TaskTemplateInfo taskTemplateInfo, Throwable throwable) {
            // On a failed download the error is only logged; no files are saved and no views
            // change.
            if (Objects.nonNull(throwable)) {
                LOG.log(Level.SEVERE, "Error while downloading task files for task " + task.getKey(), throwable);
                return;
            }
            LOG.log(Level.INFO, String.format("Task file for task %s downloaded.", task.getKey()));
            BigTasksService bigTasksService = ApplicationManager.getApplication().getService(BigTasksService.class);
            // A big task flagged for override is written with the hard save and then reported as
            // downloaded. Every other task uses the normal save. Both pass true as the last
            // argument.
            if (bigTasksService.isBigTask(task) && bigTasksService.shouldOverride(task)) {
                taskFilesService.saveFilesOnDiskHard(taskTemplateInfo, task, true);
                bigTasksService.notifyBigTaskDownloaded(task);
            } else {
                taskFilesService.saveFilesOnDisk(taskTemplateInfo, task, true);
            }
            VirtualFile packageRootFile = taskFilesService.getTaskFilesRootVirtualFile(task);
            if (packageRootFile != null) {
                repaintService.showTaskFilesView();
                repaintService.registerTaskFilesTree(new TaskFilesTree(registry.getCurrentProject(), packageRootFile));
                repaintService.repaintTaskFilesView();
                // Here the entry file opens only after the files are saved and the tree is
                // registered, so it cannot run before the download.
                Thread thread = new Thread(new CloseFilesAndOpenCurrentTaskProcess(task), "CloseFilesAndOpenCurrentTaskProcess");
                thread.start();
            } else {
                LOG.log(Level.SEVERE, String.format("Error while searching root file of task %s. PackageRootFile is null.", task.getKey()));
            }
        }

    }

    /**
     * Loads from settings once; later calls return the cached tree until cleanupTaskTree clears
     * it.
     */
    public TaskTree getTaskTree() {
        if (taskTree == null) {
            taskTree = settings.getTaskTree();
        }
        return taskTree;
    }

    /**
     * Updates only the cache; settings keep their own tree, and getCurrentTask still looks keys up
     * there.
     */
    public void setTaskTree(TaskTree taskTree) {
        this.taskTree = taskTree;
    }

    /**
     * Cleanup Taskstree cache.
     */
    public void cleanupTaskTree() {
        // Clears both the cache and the persisted tree. The cached currentTask is left as it is.
        taskTree = null;
        settings.setTaskTree(null);
    }

    public class CloseFilesAndOpenCurrentTaskProcess implements Runnable {
        private final Task task;

        public CloseFilesAndOpenCurrentTaskProcess(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            // The entry file is looked up on the worker thread; the editor changes below are
            // posted to the event thread.
            VirtualFile mainFile = taskFilesService.getEntryPointFile(task);
            ApplicationManager.getApplication().invokeLater(() -> {
                // When the setting is on, every open editor in the project is closed, not only
                // those of the previous task.
                if (ApplicationManager.getApplication().getService(UserSettingsService.class).getUserSettings().isCloseFilesOnTaskChange()) {
                    for (VirtualFile openFile : FileEditorManager.getInstance(registry.getCurrentProject()).getOpenFiles()) {
                        FileEditorManager.getInstance(registry.getCurrentProject()).closeFile(openFile);
                    }
                }
                // Without an entry file, files may be closed but nothing new is opened.
                if (Objects.nonNull(mainFile)) {
                    FileEditorManager.getInstance(registry.getCurrentProject()).openFile(mainFile, true);
                }
            });
        }
    }

    /**
     * There is no duplicate check, so a listener added twice is called twice. The lists have no
     * remove method.
     */
    public void addTaskSelectedListener(TaskSelectedListener listener) {
        taskSelectedListeners.add(listener);
    }

    public void addTaskDeselectedListener(TaskDeselectedListener listener) {
        taskDeselectedListeners.add(listener);
    }

    public void addTaskStatusListener(TaskStatusListener listener) {
        taskStatusListeners.add(listener);
    }

    public interface TaskSelectedListener {
        void taskSelected(Task task);
    }

    public interface TaskDeselectedListener {
        void taskDeselected(Task task);
    }

    public interface TaskStatusListener {
        void statusChanged(Task task, TaskStatus newStatus);
    }

}
