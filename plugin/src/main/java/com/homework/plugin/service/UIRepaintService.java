/*
 * Holds references to the plugin's UI parts so other services can reach and refresh them. These
 * parts are the task tree, the condition and style-check panels, the tool windows, the task files
 * tree and its scroll pane, and the north panel parts, and each component hands itself in through
 * a register method. The repaint and notify methods forward to the registered part. Some skip a
 * part that was never registered, while others use it directly and so need the matching register
 * call first. The class also owns the north panel visualisation mode, read lazily from and written
 * back to PropertiesPersistenceService, and sets the widths of the Tasks and Condition tool
 * windows.
 */
package com.homework.plugin.service;

import com.homework.plugin.component.ToggleDayNightButton;
import com.homework.plugin.northpanel.NorthPanelPart;
import com.homework.plugin.northpanel.NorthPanelVisualisationMode;
import com.homework.plugin.panel.ConditionPanel;
import com.homework.plugin.panel.PanelContainer;
import com.homework.plugin.panel.SwingStyleCheckPanel;
import com.homework.plugin.service.lang.StyleCheckService;
import com.homework.plugin.task.Task;
import com.homework.plugin.toolwindow.filestree.TaskFilesTree;
import com.homework.plugin.ui.PluginImageUtil;
import com.homework.plugin.visualtree.MyTree;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.IconUtil;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class UIRepaintService {
    private final PluginRegistry pluginRegistry = ApplicationManager.getApplication()
            .getService(PluginRegistry.class);
    /**
     * The persistent state component is cast to PropertiesPersistenceService; it stores the last
     * visualisation mode that the methods below read and write.
     */
    private final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication()
            .getService(PersistentStateComponent.class);
    private MyTree myTree;
    private ConditionPanel conditionPanel;
    private SwingStyleCheckPanel styleCheckPanel;
    private PanelContainer panelContainer;
    private ToolWindow taskToolWindow;
    private String taskToolWindowId = "Tasks";
    private ToolWindow conditionToolWindow;
    private String conditionToolWindowID = "Condition";
    private TaskFilesTree taskFilesTree;
    private JBScrollPane taskFilesView;
    private NorthPanelVisualisationMode currentVisualisationMode;
    /**
     * A set, so registering the same part twice has no effect, and the order in which parts are
     * notified is not fixed.
     */
    private final Set<NorthPanelPart> northPanelParts = new HashSet<>();

    public void registerNorthPanelPart(NorthPanelPart northPanelPart) {
        northPanelParts.add(northPanelPart);
    }
    public void registerMyTree(MyTree myTree) {
        this.myTree = myTree;
    }

    /**
     * Rebuilds the tree from its root so newly applied filters show; without a registered tree it
     * does nothing.
     */
    public void notifyTaskFiltersApplied() {
        if (Objects.nonNull(myTree)) {
            myTree.refreshRoot();
        }
    }

    public void repaintTaskTreeView() {
        if (Objects.nonNull(myTree)) {
            myTree.repaint();
        }
    }

    public MyTree getMyTree() {
        return myTree;
    }

    public void registerConditionPanel(ConditionPanel conditionPanel) {
        this.conditionPanel = conditionPanel;
    }

    public ConditionPanel getConditionPanel() {
        return conditionPanel;
    }

    public void registerStyleCheckPanel(SwingStyleCheckPanel panel) {
        this.styleCheckPanel = panel;
    }

    public SwingStyleCheckPanel getStyleCheckPanel() {
        return styleCheckPanel;
    }

    public void registerTaskToolWindow(ToolWindow toolWindow) {
        this.taskToolWindow = toolWindow;
    }

    public void registerConditionToolWindow(ToolWindow toolWindow) {
        this.conditionToolWindow = toolWindow;
    }

    /**
     * Targets a task window width of 362 - 22 - 19 = 321 and a condition width of 280. When the
     * task window sits in a Splitter, the proportion is set to (321 - d) / (280 + 321 - d) for
     * divider width d. With d = 1 that is 320 / 600, about 0.533, and KEEP_PROPORTION holds that
     * ratio on resize. Each window is then stretched by the difference between its target and its
     * current width, so a window already at its target is stretched by 0.
     */
    public void restoreToolWindowsWidth() {
        int stripeWidth = 22;
        int TASK_TOOL_WINDOW_WIDTH = 362 - stripeWidth - 1 * 19;
        int CONDITION_TOOL_WINDOW_WIDTH = 280;
        if (Objects.nonNull(taskToolWindow)) {
            var taskToolWindowEx = (ToolWindowEx) taskToolWindow;
            var parent = taskToolWindowEx.getDecorator().getParent();
            if (Objects.nonNull(parent) && parent instanceof Splitter splitter) {
                splitter.setDividerPositionStrategy(Splitter.DividerPositionStrategy.KEEP_PROPORTION);
                int dividerWidth = splitter.getDividerWidth();
                float proportion =
                        (float) (TASK_TOOL_WINDOW_WIDTH - dividerWidth)
                                / (CONDITION_TOOL_WINDOW_WIDTH + TASK_TOOL_WINDOW_WIDTH - dividerWidth);
                splitter.setProportion(proportion);
                taskToolWindowEx.stretchWidth((TASK_TOOL_WINDOW_WIDTH - dividerWidth) - taskToolWindowEx.getDecorator().getWidth());

                // In the splitter branch conditionToolWindow is cast and used with no null check,
                // so registerConditionToolWindow must have been called first.
                ToolWindowEx conditionToolWindowEx = (ToolWindowEx) conditionToolWindow;
                conditionToolWindowEx.stretchWidth(CONDITION_TOOL_WINDOW_WIDTH - conditionToolWindowEx.getDecorator().getWidth());
                splitter.validate();
            } else {
                // Without a splitter parent only the task window is resized, to the full 321, with
                // no divider width subtracted.
                taskToolWindowEx.stretchWidth(TASK_TOOL_WINDOW_WIDTH - taskToolWindowEx.getDecorator().getWidth());
            }
        }
    }

    /**
     * Same layout as restoreToolWindowsWidth, but only the task tool window is stretched; the
     * condition window is not stretched and only the splitter proportion changes.
     */
    public void restoreTaskViewToolWindowsWidth() {
        int stripeWidth = 22;
        int TASK_TOOL_WINDOW_WIDTH = 362 - stripeWidth - 1 * 19;
        int CONDITION_TOOL_WINDOW_WIDTH = 280;
        if (Objects.nonNull(taskToolWindow)) {
            var taskToolWindowEx = (ToolWindowEx) taskToolWindow;
            var parent = taskToolWindowEx.getDecorator().getParent();
            if (Objects.nonNull(parent) && parent instanceof Splitter splitter) {
                splitter.setDividerPositionStrategy(Splitter.DividerPositionStrategy.KEEP_PROPORTION);
                int dividerWidth = splitter.getDividerWidth();
                float proportion =
                        (float) (TASK_TOOL_WINDOW_WIDTH - dividerWidth)
                                / (CONDITION_TOOL_WINDOW_WIDTH + TASK_TOOL_WINDOW_WIDTH - dividerWidth);
                splitter.setProportion(proportion);
                taskToolWindowEx.stretchWidth((TASK_TOOL_WINDOW_WIDTH - dividerWidth) - taskToolWindowEx.getDecorator().getWidth());

                splitter.validate();
            } else {
                taskToolWindowEx.stretchWidth(TASK_TOOL_WINDOW_WIDTH - taskToolWindowEx.getDecorator().getWidth());
            }
        }
    }

    public void registerTaskFilesTree(TaskFilesTree taskFilesTree) {
        this.taskFilesTree = taskFilesTree;
    }

    /**
     * Requires registerTaskFilesTree first, because the field is used without a null check.
     */
    public void repaintTaskFileTree() {
        this.taskFilesTree.refreshTree();
    }

    public void registerTaskFilesView(JBScrollPane taskFilesView) {
        this.taskFilesView = taskFilesView;
    }

    /**
     * Visibility is toggled on the scroll pane's parent, so the whole enclosing container shows or
     * hides; the split pane proportion is restored after showing.
     */
    public void showTaskFilesView() {
        this.taskFilesView.getParent().setVisible(true);
        PluginToolWindowManager.getInstance().restoreTasksViewSplitPaneProportion();
    }

    public void hideTaskFilesView() {
        this.taskFilesView.getParent().setVisible(false);
    }

    /**
     * Sets the registered tree again as the viewport content, then validates and repaints, so a
     * replaced or rebuilt tree is laid out and drawn.
     */
    public void repaintTaskFilesView() {
        this.taskFilesView.setViewportView(taskFilesTree);
        this.taskFilesView.validate();
        this.taskFilesView.repaint();
    }

    public void repaintTaskConditionPanel(Task task) {
        if (conditionPanel != null) {
            conditionPanel.notifyTaskChanged(task);
        }
    }

    /**
     * A non-null result is shown as a completed style check; a null result only tells the panel
     * that the task changed.
     */
    public void repaintTaskStyleCheckPanel(Task task, StyleCheckService.StyleCheckResult result) {
        if (styleCheckPanel != null) {
            if (result != null) {
                styleCheckPanel.notifyStyleCheckCompleted(task, result);
            } else {
                styleCheckPanel.notifyTaskChanged(task);
            }
        }
    }

    /**
     * Loaded lazily: the first call reads the stored mode name and falls back to PREPARATION when
     * none is stored. Enum.valueOf throws for a stored name that matches no constant. Later calls
     * return the cached value.
     */
    public NorthPanelVisualisationMode getCurrentVisualisationMode() {
        if (currentVisualisationMode == null) {
            String lastVisualizationModeName = settings.getLastVisualizationMode();
            currentVisualisationMode = lastVisualizationModeName == null
                    ? NorthPanelVisualisationMode.PREPARATION
                    : NorthPanelVisualisationMode.valueOf(lastVisualizationModeName);
        }
        return currentVisualisationMode;
    }

    public void setCurrentVisualisationMode(NorthPanelVisualisationMode currentVisualisationMode) {
        // Only a real change is persisted and pushed to the north panel parts, so setting the
        // current mode again does nothing.
        if (this.currentVisualisationMode != currentVisualisationMode) {
            settings.setLastVisualizationMode(currentVisualisationMode.name());
            this.currentVisualisationMode = currentVisualisationMode;
            northPanelParts.forEach(northPanelPart -> northPanelPart.switchVisualisationMode(currentVisualisationMode));
        }
    }

    public void repaintNorthPanel() {
        // NorthPanelPart instances are repainted as AWT components.
        northPanelParts.forEach(java.awt.Component::repaint);
    }

    public void saveVisualState() {
        if (myTree != null) {
            myTree.saveExpandPath();
        }
    }

    public void registerPanelContainer(PanelContainer panelContainer) {
        this.panelContainer = panelContainer;
    }

    public PanelContainer getPanelContainer() {
        return panelContainer;
    }

    public void repaintToggleDayNightContainer() {
        pluginRegistry.getToggleDayNightContainerList().forEach(ToggleDayNightButton::revalidateSettings);
    }

    public void repaintUserAvatar() {
        // Each registered avatar label gets a new icon built from the current avatar image, with
        // the small and big label sets handled separately.
        pluginRegistry.getUserAvatarLabels().forEach(jLabel -> jLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getUserAvatar())));
        pluginRegistry.getUserBigAvatarLabels().forEach(jLabel -> jLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getUserBigAvatar())));
    }
}
