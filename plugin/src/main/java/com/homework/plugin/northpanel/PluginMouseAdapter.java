/*
 * Mouse listener that shows a hand cursor while the pointer is over the component it is attached
 * to, and restores the default cursor on exit.
 */
package com.homework.plugin.northpanel;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PluginMouseAdapter extends MouseAdapter {

    @Override
    public void mouseEntered(MouseEvent e) {
        e.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        e.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
}
