/*
 * Restores saved tool window widths through UIRepaintService on every tool window manager state
 * change, but only after both the tasks and condition factories have set their public static ready
 * flags. Nothing here resets those flags.
 */
package com.homework.plugin.toolwindow;

import com.homework.plugin.service.UIRepaintService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;

import org.jetbrains.annotations.NotNull;

public class ToolWindowsListener implements ToolWindowManagerListener {
    private static final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
    public static boolean tasksToolWindowReady = false;
    public static boolean conditionToolWindowReady = false;
    @Override
    public void stateChanged(@NotNull ToolWindowManager toolWindowManager) {
        if(tasksToolWindowReady && conditionToolWindowReady){
            repaintService.restoreToolWindowsWidth();
        }
    }

    @Override
    public void toolWindowShown(@NotNull ToolWindow toolWindow) {
        // Showing a window triggers only the default listener behaviour and no width restore.
        ToolWindowManagerListener.super.toolWindowShown(toolWindow);

    }
}
