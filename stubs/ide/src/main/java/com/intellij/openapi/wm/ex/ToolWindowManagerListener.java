// Stand-in for the IDE's ToolWindowManagerListener: told when a project's tool windows are shown or hidden.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;

public interface ToolWindowManagerListener {
    Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

    default void stateChanged(ToolWindowManager toolWindowManager) {
    }

    default void toolWindowShown(ToolWindow toolWindow) {
    }
}
