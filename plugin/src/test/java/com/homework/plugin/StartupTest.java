/*
 * Runs with no sign-in and never starts the server, and asserts only on the north panel holder and
 * the two tool window ids "Tasks" and "Condition".
 */
package com.homework.plugin;

import com.homework.plugin.service.NorthPanelHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The IDE opens a project, MyStartUpActivity sets up the interface; signed out, no tool windows. */
class StartupTest {

    @Test
    void signedOutStartSetsUpInterfaceWithoutToolWindows() {
        PluginTestSupport.startIde(null);
        Project project = PluginTestSupport.openProject("untitled");

        assertNotNull(PluginTestSupport.service(NorthPanelHolder.class).getNorthPanel());
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        for (String id : new String[]{"Tasks", "Condition"}) {
            ToolWindow toolWindow = manager.getToolWindow(id);
            // A tool window that was never registered counts the same as a hidden one, so either
            // case passes.
            assertTrue(toolWindow == null || !toolWindow.isVisible(), id + " shown while signed out");
        }
    }
}
