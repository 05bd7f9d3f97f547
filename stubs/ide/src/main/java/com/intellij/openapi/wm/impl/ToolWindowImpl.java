// Stand-in for the IDE's tool window: a titled side panel of the project frame, filled by its factory on first show.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.content.ContentManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ToolWindowImpl implements ToolWindowEx {
    static final int DEFAULT_WIDTH = 340;

    private final ToolWindowManagerImpl manager;
    private final Project project;
    private final String id;
    private final String anchor;
    private final ToolWindowFactory factory;
    private final ContentManager contentManager = new ContentManager();
    private final JPanel decorator = new JPanel(new BorderLayout());
    private boolean contentCreated;
    private boolean visible;

    ToolWindowImpl(ToolWindowManagerImpl manager, Project project, String id, String anchor, ToolWindowFactory factory) {
        this.manager = manager;
        this.project = project;
        this.id = id;
        this.anchor = anchor;
        this.factory = factory;
        JPanel title = new JPanel(new BorderLayout());
        title.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 2));
        title.add(new JLabel(id), BorderLayout.CENTER);
        JButton hideButton = new JButton("\u2013");
        hideButton.setToolTipText("Hide");
        hideButton.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        hideButton.addActionListener(e -> hide());
        title.add(hideButton, BorderLayout.EAST);
        decorator.add(title, BorderLayout.NORTH);
        decorator.add(contentManager.getComponent(), BorderLayout.CENTER);
        decorator.setPreferredSize(new Dimension(DEFAULT_WIDTH, 0));
    }

    @Override
    public String getId() {
        return id;
    }

    /** "left", "right" or "bottom", from the toolWindow element's anchor attribute. */
    public String getAnchor() {
        return anchor;
    }

    /**
     * Creates the content on the first show, then puts the panel in the frame. Called off the
     * event thread, it is queued there.
     */
    @Override
    public void show() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::show);
            return;
        }
        if (!contentCreated) {
            contentCreated = true;
            factory.createToolWindowContent(project, this);
        }
        visible = true;
        manager.layoutChanged();
        manager.fireShown(this);
    }

    @Override
    public void hide() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::hide);
            return;
        }
        visible = false;
        manager.layoutChanged();
        manager.fireStateChanged();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public JComponent getComponent() {
        return contentManager.getComponent();
    }

    @Override
    public ContentManager getContentManager() {
        return contentManager;
    }

    @Override
    public void setSplitMode(boolean split, Runnable runnable) {
        // The split flag is ignored in this stub and only the runnable runs, while the IDE first
        // puts the tool window into or out of split mode.
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public JComponent getDecorator() {
        return decorator;
    }

    /** The new width is the current width plus the value (at least 40 pixels). */
    @Override
    public void stretchWidth(int value) {
        int width = Math.max(40, decorator.getWidth() + value);
        decorator.setPreferredSize(new Dimension(width, 0));
        Container parent = decorator.getParent();
        if (parent != null) {
            parent.revalidate();
            parent.repaint();
        }
    }
}
