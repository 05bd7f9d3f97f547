// Stand-in for the IDE's JBPopupMenu: a Swing popup menu shown at a point.
package com.intellij.openapi.ui;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.JPopupMenu;

public class JBPopupMenu extends JPopupMenu {

    public static void showAt(RelativePoint point, JPopupMenu menu) {
        menu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
    }
}
