// Stand-in for the IDE's ToolWindow: a side panel of a project frame (see impl.ToolWindowImpl).
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

import javax.swing.JComponent;

public interface ToolWindow {
    String getId();

    /** Shows the tool window, creating its content on the first show. */
    void show();

    void hide();

    boolean isVisible();

    JComponent getComponent();

    ContentManager getContentManager();

    void setSplitMode(boolean split, Runnable runnable);
}
