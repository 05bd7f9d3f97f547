// Stand-in for the IDE's tool window Content: one component shown in a tool window.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
    private final JComponent component;

    /**
     * The name and lockable flag are ignored; the IDE's Content keeps both.
     */
    Content(JComponent component, String displayName, boolean lockable) {
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }
}
