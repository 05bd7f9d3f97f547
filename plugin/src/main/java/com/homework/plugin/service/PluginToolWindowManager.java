/*
 * Shows and hides the IDE tool windows named "Tasks", "Condition" and "Project" for the project
 * that PluginRegistry reports as current, and picks which are visible from the UIRepaintService's
 * current visualisation mode. One lazily created instance holds the looked-up ToolWindowEx
 * handles. Each show or hide call looks its handle up again while it is null, then queues the
 * change on the Swing event thread with invokeLater. The first initiateToolWindows call on an
 * instance opens and closes the task and condition windows once before applying the mode.
 */
package com.homework.plugin.service;

import com.homework.plugin.panel.PanelContainer;
import com.intellij.ide.ui.UISettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NullUtils;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowEx;

import java.util.Objects;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public final class PluginToolWindowManager {

    /**
     * Static, so it is resolved once from the application service container and shared by every
     * instance, including ones made by reInit.
     */
    private static final UIRepaintService repaintService =
            ApplicationManager.getApplication().getService(UIRepaintService.class);

    private final PluginRegistry pluginRegistry =
            ApplicationManager.getApplication().getService(PluginRegistry.class);

    /**
     * Null until a lookup succeeds; it stays null while there is no current project or no tool
     * window has this id.
     */
    private ToolWindowEx tasksToolWindow;
    private ToolWindowEx conditionToolWindow;
    private ToolWindowEx projectToolWindow;
    /**
     * The shared instance; reInit replaces it, and callers that kept the old reference go on using
     * the old handles.
     */
    private static PluginToolWindowManager instance;
    /**
     * Cleared after init has run once for this instance; a fresh instance from reInit starts true
     * again.
     */
    private boolean needInit = true;
    private JSplitPane tasksViewSplitPane;

    /**
     * With no current project all three handles stay null and the split setting is left alone;
     * later show and hide calls retry each lookup.
     */
    private PluginToolWindowManager() {
        Project currentProject = pluginRegistry.getCurrentProject();
        if (Objects.isNull(currentProject)) {
            return;
        }
        ToolWindowManager toolWindowManagerInstance = ToolWindowManager.getInstance(currentProject);
        tasksToolWindow = (ToolWindowEx) toolWindowManagerInstance.getToolWindow("Tasks");
        conditionToolWindow = (ToolWindowEx) toolWindowManagerInstance.getToolWindow("Condition");
        projectToolWindow = (ToolWindowEx) toolWindowManagerInstance.getToolWindow("Project");
        UISettings.getInstance().setLeftHorizontalSplit(true);
    }

    /**
     * Creates the instance on the first call only; later calls return the same object until reInit
     * swaps it.
     */
    public static PluginToolWindowManager getInstance() {
        if (Objects.isNull(instance)) {
            instance = new PluginToolWindowManager();
        }
        return instance;
    }

    /**
     * Makes a fresh instance so the handles are looked up against whichever project is current
     * now.
     */
    public static void reInit() {
        instance = new PluginToolWindowManager();
    }

    /**
     * Pending actions that the matching ready method runs once and then drops.
     */
    private TaskToolWindowReadyExecutor taskToolWindowReadyExecutor = null;
    private ConditionToolWindowReadyExecutor conditionToolWindowReadyExecutor = null;

    /**
     * Refreshes only the Tasks handle; with no project it returns early, and with no such window
     * it stores null.
     */
    public void initTaskToolWindow() {
        Project currentProject = pluginRegistry.getCurrentProject();
        if (Objects.isNull(currentProject)) {
            return;
        }
        ToolWindowManager toolWindowManagerInstance = ToolWindowManager.getInstance(currentProject);
        tasksToolWindow = (ToolWindowEx) toolWindowManagerInstance.getToolWindow("Tasks");
    }

    public void initConditionToolWindow() {
        Project currentProject = pluginRegistry.getCurrentProject();
        if (Objects.isNull(currentProject)) {
            return;
        }
        ToolWindowManager toolWindowManagerInstance = ToolWindowManager.getInstance(currentProject);
        conditionToolWindow = (ToolWindowEx) toolWindowManagerInstance.getToolWindow("Condition");
    }

    public void initProjectToolWindow() {
        Project currentProject = pluginRegistry.getCurrentProject();
        if (Objects.isNull(currentProject)) {
            return;
        }
        ToolWindowManager toolWindowManagerInstance = ToolWindowManager.getInstance(currentProject);
        projectToolWindow = (ToolWindowEx) toolWindowManagerInstance.getToolWindow("Project");
    }

    /**
     * The second null check is needed because the lookup can fail. invokeLater runs the show later
     * on the event thread, so this may be called from any thread, but the window is not yet
     * visible when it returns.
     */
    public void showTaskToolWindow() {
        if (tasksToolWindow == null) {
            initTaskToolWindow();
        }
        if (tasksToolWindow != null) {
            SwingUtilities.invokeLater(tasksToolWindow::show);
        }
    }

    public void hideTaskToolWindow() {
        if (tasksToolWindow == null) {
            initTaskToolWindow();
        }
        if (tasksToolWindow != null) {
            SwingUtilities.invokeLater(tasksToolWindow::hide);
        }
    }

    /**
     * Like the other show methods, this one looks the window up again when the field is null and
     * leaves it alone if it still cannot be found; any pending executor runs afterwards.
     */
    public void taskToolWindowReady() {
        showTaskToolWindow();
        if (taskToolWindowReadyExecutor != null) {
            taskToolWindowReadyExecutor.execute();
        }
        // Cleared even when nothing was pending, so an executor never runs twice.
        taskToolWindowReadyExecutor = null;
    }

    public void showConditionToolWindow() {
        if (conditionToolWindow == null) {
            initConditionToolWindow();
        }

        if (conditionToolWindow != null) {
            SwingUtilities.invokeLater(conditionToolWindow::show);
        }
    }

    /**
     * Selects tab index 0 when the repaint service has a panel container; with none it does
     * nothing.
     */
    public void showConditionTab() {
        PanelContainer panelContainer = repaintService.getPanelContainer();
        if (NullUtils.notNull(panelContainer)) {
            panelContainer.setSelectedIndex(0);
        }
    }

    public void showStyleCheckTab() {
        PanelContainer panelContainer = repaintService.getPanelContainer();
        if (NullUtils.notNull(panelContainer)) {
            panelContainer.setSelectedIndex(1);
        }
    }

    public void hideConditionToolWindow() {
        if (conditionToolWindow == null) {
            initConditionToolWindow();
        }
        if (conditionToolWindow != null) {
            SwingUtilities.invokeLater(conditionToolWindow::hide);
        }
    }

    public void showProjectToolWindow() {
        if (projectToolWindow == null) {
            initProjectToolWindow();
        }
        if (projectToolWindow != null) {
            SwingUtilities.invokeLater(projectToolWindow::show);
        }
    }

    public void hideProjectToolWindow() {
        if (projectToolWindow == null) {
            initProjectToolWindow();
        }
        if (projectToolWindow != null) {
            SwingUtilities.invokeLater(projectToolWindow::hide);
        }
    }

    /**
     * Unlike taskToolWindowReady, this does not show the window itself; only a pending executor
     * can change it.
     */
    public void conditionToolWindowReady() {
        if (conditionToolWindowReadyExecutor != null) {
            conditionToolWindowReadyExecutor.execute();
        }
        conditionToolWindowReadyExecutor = null;
    }

    public void initiateToolWindows() {
        if (needInit){
            init();
            needInit = false;
        }

        // PREPARATION hides all three windows. TASK_SELECTION shows Tasks and hides Condition,
        // leaving Project as it was. DEBUG and TASK_SOLVING show Tasks and Condition. Any other
        // mode changes nothing.
        switch (repaintService.getCurrentVisualisationMode()) {
            case PREPARATION -> {
                hideConditionToolWindow();
                hideTaskToolWindow();
                hideProjectToolWindow();
            }

            case TASK_SELECTION -> {
                showTaskToolWindow();
                hideConditionToolWindow();
            }

            case DEBUG, TASK_SOLVING -> {
                showTaskToolWindow();
                showConditionToolWindow();
            }

            default -> {
            }
        }
    }

    /**
     * All four calls are queued with invokeLater in order, so the event thread runs show, show,
     * hide, hide, and both windows end up hidden. The mode switch's calls are queued after these
     * and win.
     */
    private void init(){
        showTaskToolWindow();
        showConditionToolWindow();
        hideTaskToolWindow();
        hideConditionToolWindow();
    }

    public void registerTasksViewSplitPane(JSplitPane contentPane) {
        tasksViewSplitPane = contentPane;
    }

    /**
     * Puts the divider at 80 percent of the pane's size, for example 800 px in a 1000 px wide
     * pane; nothing happens before a pane is registered.
     */
    public void restoreTasksViewSplitPaneProportion() {
        if (Objects.nonNull(tasksViewSplitPane)) {
            tasksViewSplitPane.setDividerLocation(0.8);
        }
    }

    /**
     * Inner class, so execute reads and writes the enclosing manager's Tasks handle and then
     * delegates to its show or hide method.
     */
    public class TaskToolWindowReadyExecutor {
        private final ExecutionStrategy strategy;

        public TaskToolWindowReadyExecutor(ExecutionStrategy strategy) {
            this.strategy = strategy;
        }

        public void execute() {

            if (tasksToolWindow == null) {
                tasksToolWindow = (ToolWindowEx) ToolWindowManager.getInstance(pluginRegistry.getCurrentProject()).getToolWindow("Tasks");
            }

            if (strategy == ExecutionStrategy.SHOW) {
                showTaskToolWindow();
            } else {
                hideTaskToolWindow();
            }
        }
    }

    /**
     * Does the same as the task executor, but for the Condition window.
     */
    public class ConditionToolWindowReadyExecutor {
        private final ExecutionStrategy strategy;

        public ConditionToolWindowReadyExecutor(ExecutionStrategy strategy) {
            this.strategy = strategy;
        }

        public void execute() {

            if (conditionToolWindow == null) {
                conditionToolWindow = (ToolWindowEx) ToolWindowManager.getInstance(pluginRegistry.getCurrentProject()).getToolWindow("Condition");
            }

            if (strategy == ExecutionStrategy.SHOW) {
                showConditionToolWindow();
            } else {
                hideConditionToolWindow();
            }
        }
    }

    enum ExecutionStrategy {
        SHOW,
        HIDE
    }

}
