// Stand-in for the IDE's ContentManager: the contents of one tool window; the selected one is shown.
package com.intellij.ui.content;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentManager {
    private final List<Content> contents = new ArrayList<>();
    private final JPanel component = new JPanel(new BorderLayout());
    private Content selected;

    /** The panel that shows the selected content; the tool window places it. */
    public JComponent getComponent() {
        return component;
    }

    public void addContent(Content content) {
        contents.add(content);
        if (selected == null) {
            setSelectedContent(content);
        }
    }

    public void setSelectedContent(Content content) {
        selected = content;
        component.removeAll();
        component.add(content.getComponent(), BorderLayout.CENTER);
        component.revalidate();
        component.repaint();
    }

    /**
     * The focus flags are ignored; the IDE can move focus into the content.
     */
    public void setSelectedContent(Content content, boolean requestFocus, boolean forcedFocus) {
        setSelectedContent(content);
    }
}
