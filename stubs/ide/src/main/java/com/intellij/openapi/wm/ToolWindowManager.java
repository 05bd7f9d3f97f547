// Stand-in for the IDE's ToolWindowManager: the tool windows of one project (see impl.ToolWindowManagerImpl).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;

public abstract class ToolWindowManager {
    public static ToolWindowManager getInstance(Project project) {
        return ToolWindowManagerImpl.getInstance(project);
    }

    /** Null when no tool window with this id is available in the project. */
    public abstract ToolWindow getToolWindow(String id);
}
