/*
 * Wraps a TaskCard in a fixed-size container that paints the task's complexity badge near its
 * top-right corner, over the card. The container keeps the tree background and ignores other
 * background colors. getCardWidth exposes a width constant for code that sizes cards.
 */
package com.homework.plugin.visualtree;

import com.homework.plugin.northpanel.PluginMouseAdapter;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.task.Complexity;
import com.homework.plugin.task.Task;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class TaskCardBuilder {
    TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
    private static final int CARD_WIDTH = 274;
    private static final int CARD_HEIGHT = 13;

    public JPanel getTaskCard(Task task) {
        // 268 equals the card's preferred width (252 content + 8 + 8 border). Inside the 8-pixel
        // empty border above and below, BorderLayout gives the west card 97 - 16 = 81 pixels of
        // height.
        Dimension containerSize = new Dimension(268, 97);
        TaskCardDifficultyLabel container = new TaskCardDifficultyLabel(task.getComplexity(), new BorderLayout());
        TaskCard cardPanel = new TaskCard(task);
        container.add(cardPanel, BorderLayout.WEST);
        // Minimum, maximum and preferred are all set, so layouts that honor them keep the
        // container at exactly 268x97.
        container.setMinimumSize(containerSize);
        container.setMaximumSize(containerSize);
        container.setPreferredSize(containerSize);
        container.setBorder(JBUI.Borders.empty(8, 0));
        // The override below turns this into the tree color whatever is passed.
        container.setBackground(PluginColorUtil.TASK_TREE_BG);
        container.addMouseListener(new PluginMouseAdapter());
        return container;
    }

    public static int getCardWidth() {
        return CARD_WIDTH;
    }

    /**
     * Container panel that draws the complexity badge after its children, so the badge overlaps
     * the card.
     */
    private static class TaskCardDifficultyLabel extends JPanel {

        private final Complexity complexity;

        public TaskCardDifficultyLabel(Complexity complexity, LayoutManager layoutManager) {
            super(layoutManager);
            this.complexity = complexity;
            addMouseListener(new PluginMouseAdapter());
        }

        @Override
        public void paint(Graphics g) {
            // Children are painted first; the badge is drawn afterwards so it stays on top.
            super.paint(g);
            Image taskDifficultyImage = PluginImageUtil.getComplexityLabelMultiResolutionImage(complexity);
            // Both offsets derive from the image height; for a height of 24 this gives offsetY 8
            // and offsetX 6.
            int offsetY = (int) Math.round(taskDifficultyImage.getHeight(null) / 3.0);
            int offsetX = (int) Math.round(taskDifficultyImage.getHeight(null) / 4.0);
            // The x position uses the preferred width, not the current width, so the badge's right
            // edge lands offsetX pixels past 268. The y position starts below the border's top
            // inset of 8.
            g.drawImage(taskDifficultyImage, (int) getPreferredSize().getWidth() - taskDifficultyImage.getWidth(null) + offsetX, getBorder().getBorderInsets(this).top + offsetY, null);
        }

        @Override
        public void setBackground(Color bg) {
            // Fixed to the tree color so the gaps around the card blend with the tree.
            super.setBackground(PluginColorUtil.TASK_TREE_BG);
        }
    }
}
