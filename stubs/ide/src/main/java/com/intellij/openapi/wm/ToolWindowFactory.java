// Stand-in for the IDE's ToolWindowFactory: plugin.xml toolWindow factoryClass; fills a tool window on first show.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
    void createToolWindowContent(Project project, ToolWindow toolWindow);

    default void init(ToolWindow toolWindow) {
    }

    /** Asked once when the project opens; false leaves the tool window out of that project. */
    default boolean shouldBeAvailable(Project project) {
        return true;
    }
}
