/*
 * Builds the tasks tool window as a vertical split pane: the task tree is on top and the current
 * task's file tree is below. The tree comes from the TaskTree cached in TaskDispatcher or, if none
 * is cached, from the server, after which it is stored back in the dispatcher. If the user is not
 * yet authenticated, tree building is deferred to an authentication listener, so the top pane
 * starts as an empty scroll pane. The split pane, tool window, tree and file views are registered
 * with PluginToolWindowManager or UIRepaintService. Finally the factory raises its
 * ToolWindowsListener ready flag and tries to restore the saved window width.
 */
package com.homework.plugin.toolwindow;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.TaskInfo;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.service.PluginToolWindowManager;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.task.Task;
import com.homework.plugin.task.TaskTree;
import com.homework.plugin.toolwindow.filestree.TaskFilesTree;
import com.homework.plugin.visualtree.MyTree;
import com.homework.plugin.visualtree.MyTreeCellRenderer;
import com.homework.plugin.visualtree.MyTreeUI;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;

public class TaskViewToolWindowFactory implements ToolWindowFactory {
    private final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
    private final PluginProjectService pluginProjectService = ApplicationManager.getApplication().getService(PluginProjectService.class);
    private final TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
    private final AuthenticationService authenticationService = ApplicationManager.getApplication().getService(AuthenticationService.class);
    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    @Override
    public void createToolWindowContent(@NotNull Project project,
                                        @NotNull ToolWindow toolWindow) {
        // With no components given to the constructor, the first add below fills the top slot and
        // the second fills the bottom slot.
        JSplitPane contentPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        contentPane.add(createTreeViewPane(project));
        contentPane.add(createTaskFilesPane(project));

        contentPane.setDividerSize(1);
        contentPane.setBorder(JBUI.Borders.empty());
        // A proportional divider location depends on the pane's current size, so it is set again
        // on every resize and show. For example, a 500-pixel-high pane puts the divider at 400,
        // leaving the bottom fifth for the file list.
        contentPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                ((JSplitPane) e.getComponent()).setDividerLocation(0.8);
            }

            @Override
            public void componentShown(ComponentEvent e) {
                ((JSplitPane) e.getComponent()).setDividerLocation(0.8);
            }
        });
        PluginToolWindowManager.getInstance().registerTasksViewSplitPane(contentPane);
        Content testContent = ContentFactory.getInstance().createContent(contentPane, "", true);
        ContentManager contentManager = toolWindow.getContentManager();
        contentManager.addContent(testContent);
        // Selecting the content also requests focus, with forced focus.
        contentManager.setSelectedContent(testContent, true, true);
        repaintService.registerTaskToolWindow(toolWindow);

        toolWindow.setSplitMode(false, null);

        // This flag pairs with ConditionToolWindowFactory's flag, and together they gate the width
        // restore in ToolWindowsListener.
        ToolWindowsListener.tasksToolWindowReady = true;
        // Any failure while restoring the width is swallowed, so window creation still completes.
        try {
            repaintService.restoreTaskViewToolWindowsWidth();
        } catch (Exception ignored) {

        }


    }

    @Override
    public void init(@NotNull ToolWindow toolWindow) {
        toolWindow.getComponent();
        ToolWindowFactory.super.init(toolWindow);
    }

    @Override
    public boolean shouldBeAvailable(@NotNull Project project) {
        return pluginProjectService.isCurrentProjectEqualToNeeded(project);
    }

    /**
     * A null task list from the client yields an empty TaskTree without logging. Any non-null
     * list, including an empty one (logged as "0 tasks"), is passed to the TaskTree constructor.
     */
    private TaskTree getTaskTreeFromServer() {
        PluginHttpClient client = PluginHttpClient.getInstance();
        List<TaskInfo> taskMap = client.getTaskMap();
        TaskTree taskTree;
        if (Objects.isNull(taskMap)) {
            taskTree = new TaskTree();
        } else {
            LOG.log(Level.INFO, "Task map received from server. " + taskMap.size() + " tasks.");
            taskTree = new TaskTree(taskMap);
        }
        return taskTree;
    }

    /**
     * The scroll pane is returned at once. Its viewport is filled with the tree either now or
     * later, when authentication happens, and horizontal scrolling is disabled.
     */
    private JComponent createTreeViewPane(Project project) {
        JBScrollPane scrollPane = new JBScrollPane();
        scrollPane.setBorder(JBUI.Borders.empty());
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // The server is queried only when the dispatcher has no cached tree. The fetched tree is
        // stored so that later builds reuse it.
        Runnable createTreeFunction = () -> {
                    TaskTree taskTree = taskDispatcher.getTaskTree();
                    if (taskTree == null) {
                        taskTree = getTaskTreeFromServer();
                        taskDispatcher.setTaskTree(taskTree);
                    }
                    MyTree tree = new MyTree(taskTree, project);
                    repaintService.registerMyTree(tree);
                    tree.setRootVisible(false);

                    tree.setUI(new MyTreeUI());
                    tree.setCellRenderer(new MyTreeCellRenderer());

                    // The tree is placed in the viewport before its saved expansion state is
                    // loaded.
                    scrollPane.setViewportView(tree);
                    tree.loadExpandPath();
        };

        if (authenticationService.isAuthenticated()) {
            createTreeFunction.run();
        } else {
            // Until the user logs in, the pane stays empty. The same build runs when the
            // authentication service calls this listener.
            authenticationService.addAuthenticationListener(createTreeFunction::run);
        }

        return scrollPane;
    }

    /**
     * Returns a panel with a "Task Files" title above a scroll pane. The scroll pane holds either
     * a TaskFilesTree rooted at the task's source directory or a "Task not selected" label.
     */
    private JComponent createTaskFilesPane(Project project) {
        JPanel panel = new JPanel(new BorderLayout());

        JLabel titleLabel = new JLabel("Task Files");

        Component component;

        Task currentTask = taskDispatcher.getCurrentTask();

        if (currentTask == null) {
            component = new JLabel("Task not selected");
        } else {
            // The task key's dots become path separators under the source root. For example, the
            // key "week1.task2" maps to <source>/week1/task2. The lookup refreshes the file system
            // first and yields null when the directory is not found.
            VirtualFile packageRootFile = VirtualFileManager.getInstance().refreshAndFindFileByNioPath(
                    Paths.get(pluginProjectService.getSourceFilesPath().toString(),
                            currentTask.getNormalizedKey().replaceAll("\\.", "/")));
            // A missing directory shows the same label as having no task, but unlike the no-task
            // case, the panel stays visible.
            if (packageRootFile == null) {
                component = new JLabel("Task not selected");
            } else {
                TaskFilesTree taskFilesTree = new TaskFilesTree(project, packageRootFile);
                component = taskFilesTree;
                repaintService.registerTaskFilesTree(taskFilesTree);
            }
        }

        JBScrollPane scrollPane = new JBScrollPane(component);
        // Only a null task hides the whole panel, title included.
        if (currentTask == null) {
            panel.setVisible(false);
        }
        // The scroll pane is registered even when it holds only a label.
        repaintService.registerTaskFilesView(scrollPane);
        scrollPane.setBorder(JBUI.Borders.empty());
        panel.setBorder(JBUI.Borders.empty());

        panel.add(titleLabel, BorderLayout.PAGE_START);
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }
}
