package com.homework.plugin.ide;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.northpanel.NorthPanelVisualisationMode;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.visualtree.MyTree;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindowManager;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JSplitPane;

import org.junit.jupiter.api.Test;

import static com.homework.plugin.PluginTestSupport.onEdt;
import static com.homework.plugin.PluginTestSupport.service;
import static com.homework.plugin.PluginTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

/** The project actions: restore, open, and closing the project saving what the next start restores. */
class ProjectLifecycleTest {
    private static final String KEY = "com.homework.task.task0102";

    @Test
    void restoreOpenCloseAndRestart() throws Exception {
        Project project = PluginTestSupport.startSignedIn(null);
        Path folder = Path.of(project.getBasePath());
        // The marker is not in the bundled zip, so only a confirmed restore removes it.
        Path marker = Files.writeString(folder.resolve("marker.txt"), "x");
        ActionManager actions = ActionManager.getInstance();
        String restore = "com.homework.plugin.pro.RestoreProjectAction";

        // restore: declined leaves the project as it is; confirmed rebuilds it from the bundled zip
        Messages.setTestAnswers(Messages.NO, Messages.YES);
        // Consumes NO; the second run consumes YES.
        onEdt(() -> actions.performAction(restore, project));
        assertTrue(Files.exists(marker));
        onEdt(() -> actions.performAction(restore, project));
        assertFalse(Files.exists(marker));
        assertTrue(Messages.getShownMessages().stream().anyMatch(m -> m.startsWith("Success: ")));
        // The rebuilt project reopens asynchronously.
        waitFor(() -> currentProjectOpen(folder));

        // open project: after the task project was closed, the action opens it again
        onEdt(() -> ProjectManagerEx.getInstanceEx().closeAndDispose(service(PluginRegistry.class).getCurrentProject()));
        // No project is passed because none is open.
        onEdt(() -> actions.performAction("com.homework.plugin.pro.OpenProjectAction", null));
        waitFor(() -> currentProjectOpen(folder));

        // close: the task tree, its expanded rows and the north panel mode are saved
        Ui.openTask(KEY);
        MyTree tree = service(UIRepaintService.class).getMyTree();
        // Row 1 expanded puts "Java Syntax" into the saved expansion state.
        onEdt(() -> tree.expandRow(1));
        onEdt(() -> ProjectManagerEx.getInstanceEx().closeAndDispose(service(PluginRegistry.class).getCurrentProject()));
        // Closing the project wrote the task tree, expansion state and mode into the settings.
        var settings = (PropertiesPersistenceService) service(PersistentStateComponent.class);
        assertNotNull(settings.getTaskTree());
        String expansion = settings.getExpansionState();
        assertTrue(expansion.contains("Java Syntax"), expansion);
        // TASK_SOLVING because a task was open when the project closed.
        assertEquals("TASK_SOLVING", settings.getLastVisualizationMode());

        Main.exitApplication();
        Main.start(null, null);
        onEdt(() -> Main.openProject(folder));
        waitFor(() -> currentProjectOpen(folder));
        // (the stand-in restarts in the same JVM, where static fields keep the old services: only
        // the state the new services read back is checked here)
        assertEquals(KEY, service(TaskDispatcher.class).getCurrentTask().getKey());
        assertEquals(NorthPanelVisualisationMode.TASK_SOLVING, service(UIRepaintService.class).getCurrentVisualisationMode());
        assertEquals(expansion, ((PropertiesPersistenceService) service(PersistentStateComponent.class)).getExpansionState());
        // reopened by Open Task Project with a task open, the task tree keeps its share above the task files
        onEdt(() -> ProjectManagerEx.getInstanceEx().closeAndDispose(service(PluginRegistry.class).getCurrentProject()));
        onEdt(() -> actions.performAction("com.homework.plugin.pro.OpenProjectAction", null));
        // The split pane is laid out asynchronously; the share reads 0 until then, so the wait
        // keeps polling.
        waitFor(() -> tasksTreeShare() > 0.7);
    }

    private static double tasksTreeShare() {
        Project current = service(PluginRegistry.class).getCurrentProject();
        var panes = Ui.all(ToolWindowManager.getInstance(current).getToolWindow("Tasks").getComponent(), JSplitPane.class);
        // Returns 0 with no split pane or zero height, avoiding division by zero; e.g. top 560 of
        // 800 gives 0.7, not enough.
        return panes.isEmpty() || panes.get(0).getHeight() == 0 ? 0
                : (double) panes.get(0).getTopComponent().getHeight() / panes.get(0).getHeight();
    }

    private static boolean currentProjectOpen(Path folder) {
        Project current = service(PluginRegistry.class).getCurrentProject();
        // A disposed project does not count, since the registry may still hold one just closed.
        return current != null && !current.isDisposed() && Path.of(current.getBasePath()).equals(folder);
    }
}
