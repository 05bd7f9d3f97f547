/*
 * A panel with a 550×400 preferred size that shows the loading.gif animation from the classpath
 * /icons folder, centered horizontally and vertically.
 */
package com.homework.plugin.popup;

import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.ResourceUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LoadingPanel extends JPanel {
	public LoadingPanel() {
		setPreferredSize(new Dimension(550, 400));
        setLayout(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE));
		JLabel loadingGif = new JLabel();
		Image image = Toolkit.getDefaultToolkit().createImage(ResourceUtil.getResource(getClass().getClassLoader(), "/icons", "loading.gif"));
		loadingGif.setIcon(new ImageIcon(image));
		loadingGif.setHorizontalAlignment(JLabel.CENTER);
		add(loadingGif);
	}
}
