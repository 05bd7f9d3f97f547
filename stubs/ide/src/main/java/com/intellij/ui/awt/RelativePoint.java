// Stand-in for the IDE's RelativePoint: a point relative to a component, or on the screen.
package com.intellij.ui.awt;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class RelativePoint {

    private final Component component;
    private final Point point;

    public RelativePoint(Component component, Point point) {
        this.component = component;
        this.point = point;
    }

    public RelativePoint(MouseEvent event) {
        this(event.getComponent(), event.getPoint());
    }

    /** A point on the screen. */
    public RelativePoint(Point screenPoint) {
        this(null, screenPoint);
    }

    public static RelativePoint getSouthWestOf(Component component) {
        return new RelativePoint(component, new Point(0, component.getHeight()));
    }

    /** The component the point is relative to; null for a screen point. */
    public Component getComponent() {
        return component;
    }

    public Point getPoint() {
        return new Point(point);
    }

    public Point getScreenPoint() {
        Point screenPoint = new Point(point);
        if (component != null) {
            SwingUtilities.convertPointToScreen(screenPoint, component);
        }
        return screenPoint;
    }
}
