// Stand-in for the IDE's VerticalFlowLayout: lays components out top to bottom, each as wide as the container.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Unlike the IDE's VerticalFlowLayout, there is no choice here to leave components at their
 * preferred width or to stretch them to fill the height.
 */
public class VerticalFlowLayout implements LayoutManager {

    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    private final int alignment;
    private final int hGap;
    private final int vGap;

    public VerticalFlowLayout(int alignment) {
        this(alignment, 5, 5);
    }

    /** The gap is kept both around and between the components. */
    public VerticalFlowLayout(int alignment, int gap) {
        this(alignment, gap, gap);
    }

    private VerticalFlowLayout(int alignment, int hGap, int vGap) {
        this.alignment = alignment;
        this.hGap = hGap;
        this.vGap = vGap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int width = 0;
            int height = 0;
            int visible = 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                width = Math.max(width, d.width);
                height += d.height;
                visible++;
            }
            if (visible > 0) {
                height += (visible - 1) * vGap;
            }
            Insets insets = parent.getInsets();
            return new Dimension(width + 2 * hGap + insets.left + insets.right,
                    height + 2 * vGap + insets.top + insets.bottom);
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right - 2 * hGap;
            int used = preferredLayoutSize(parent).height - insets.top - insets.bottom - 2 * vGap;
            int free = parent.getHeight() - insets.top - insets.bottom - 2 * vGap - used;
            int y = insets.top + vGap;
            if (alignment == MIDDLE && free > 0) {
                y += free / 2;
            } else if (alignment == BOTTOM && free > 0) {
                y += free;
            }
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                // A component always gets its preferred height and the full inner width. No
                // vertical fill is ever applied.
                int h = c.getPreferredSize().height;
                c.setBounds(insets.left + hGap, y, width, h);
                y += h + vGap;
            }
        }
    }
}
