/*
 * Builds the condition tool window's content from the task dispatcher's current task. It builds a
 * condition panel and a style-check panel, wraps each in a scroll pane, and joins them in a
 * PanelContainer that becomes the window's content. The panels and the container are registered
 * with the repaint service. Once the content is added, the window marks itself ready for
 * ToolWindowsListener and PluginToolWindowManager, then hides itself if no task is selected. The
 * window is offered only for the project that PluginProjectService accepts.
 */
package com.homework.plugin.toolwindow;

import com.homework.plugin.panel.PanelContainer;
import com.homework.plugin.panel.SwingConditionPanel;
import com.homework.plugin.panel.SwingStyleCheckPanel;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.service.PluginToolWindowManager;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import org.jetbrains.annotations.NotNull;

public class ConditionToolWindowFactory implements ToolWindowFactory {
    private final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
    private final PluginProjectService pluginProjectService= ApplicationManager.getApplication().getService(PluginProjectService.class);
    private final TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);


    @Override
    public void createToolWindowContent(@NotNull Project project,
                                        @NotNull ToolWindow toolWindow) {

        // The current task may be null here. Both panels are still built, and the null case is
        // handled only after the readiness signals further down.
        SwingConditionPanel swingConditionPanel = new SwingConditionPanel(taskDispatcher.getCurrentTask());
        JBScrollPane conditionContainer = new JBScrollPane(swingConditionPanel);
        repaintService.registerConditionPanel(swingConditionPanel);

        SwingStyleCheckPanel styleCheckPanel = new SwingStyleCheckPanel(taskDispatcher.getCurrentTask());
        JBScrollPane styleCheckContainer = new JBScrollPane(styleCheckPanel);
        repaintService.registerStyleCheckPanel(styleCheckPanel);

        PanelContainer panelContainer = new PanelContainer(conditionContainer, styleCheckContainer);
        repaintService.registerPanelContainer(panelContainer);


        // The content has an empty tab title and is closeable.
        Content content = ContentFactory.getInstance().createContent(panelContainer, "", true);
        ContentManager contentManager = toolWindow.getContentManager();
        contentManager.addContent(content);


        // Split mode is turned on with no follow-up runnable.
        toolWindow.setSplitMode(true,
                null);

        // This flag and TaskViewToolWindowFactory's flag must both be true before
        // ToolWindowsListener restores window widths on state changes.
        ToolWindowsListener.conditionToolWindowReady = true;
        PluginToolWindowManager.getInstance().conditionToolWindowReady();

        // Hiding comes after the readiness notice, so the manager has already been told the window
        // exists when it is asked to hide it.
        if(taskDispatcher.getCurrentTask()==null){
            PluginToolWindowManager.getInstance().hideConditionToolWindow();
        }

    }

    @Override
    public void init(@NotNull ToolWindow toolWindow) {
        toolWindow.getComponent();
        ToolWindowFactory.super.init(toolWindow);
    }

    @Override
    public boolean shouldBeAvailable(@NotNull Project project) {
        // The window is offered only when the project service judges this project to be the
        // required one.
        return pluginProjectService.isCurrentProjectEqualToNeeded(project);
    }
}
