/*
 * A left-aligned panel with no gaps or border that swaps its background between a resting color
 * and a hover color as the pointer enters and leaves. Any mouse listeners passed in are attached
 * as well.
 */
package com.homework.plugin.popup;

import com.homework.plugin.ui.PluginColorUtil;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class HoverableMenuItem extends JPanel {
	private Color defaultColor;
	private Color hoverColor;
	private List<MouseListener> mouseListenerList = new ArrayList<>();

	/**
	 * Uses the popup palette's normal and hover backgrounds.
	 */
	public HoverableMenuItem(MouseListener... mouseListeners) {
		this(PluginColorUtil.POPUP_BG, PluginColorUtil.POPUP_HOVER_BG, mouseListeners);
	}

	public HoverableMenuItem(Color defaultColor, Color hoverColor, MouseListener... mouseListeners) {
		this.defaultColor = defaultColor;
		this.hoverColor = hoverColor;
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setBorder(JBUI.Borders.empty());
		setBackground(this.defaultColor);
		for (MouseListener mouseListener: mouseListeners) {

            addMouseListener(mouseListener);
        }
		// The adapter reads the constructor parameters, which shadow the fields, so the hover
		// colors stay fixed at the values given here.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setBackground(hoverColor);
				// Repaints at once so the new background shows without waiting for another paint.
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setBackground(defaultColor);
				repaint();
			}
		});
	}
}
