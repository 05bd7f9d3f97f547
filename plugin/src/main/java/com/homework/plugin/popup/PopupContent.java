package com.homework.plugin.popup;

import java.awt.Graphics;

import javax.swing.JPanel;

public class PopupContent extends JPanel {
    // Border is painted last so it stays on top of the child components.
    @Override
    public void paint(java.awt.Graphics g) {
        super.paint(g);
        paintBorder(g);
    }
}
