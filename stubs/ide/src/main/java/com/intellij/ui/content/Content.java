// Stand-in for the IDE's tool window Content: one component shown in a tool window.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
    private final JComponent component;
    private final String displayName;
    private final boolean lockable;

    Content(JComponent component, String displayName, boolean lockable) {
        this.component = component;
        this.displayName = displayName;
        this.lockable = lockable;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isLockable() {
        return lockable;
    }
}
