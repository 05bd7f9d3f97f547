/*
 * Builds the Swing card for one task. The card has a left picture of the teacher with status and
 * rating, and a right column with a task label and reward count, the title, and quest, level and
 * lesson details. It listens to the TaskDispatcher service: a status change rebuilds the left
 * picture, and selection or deselection switches the card's fill color. The isSelected flag is
 * shared by the card and its nested panels, whose setBackground overrides accept only the color
 * that matches it. So the flag must change before colors are pushed down. The card's own
 * background stays fixed to the tree color, while RoundedTaskCardBorder paints the rounded body.
 */
package com.homework.plugin.visualtree;

import com.homework.plugin.client.dto.PremiumRequired;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.task.Task;
import com.homework.plugin.task.TaskStatus;
import com.homework.plugin.task.Teacher;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.ImageUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.NotNull;

public class TaskCard extends JPanel {
    private static final Color CARD_BACKGROUND_COLOR = PluginColorUtil.TASK_CARD_BG;
    private static final Color CARD_SELECTED_BACKGROUND_COLOR = PluginColorUtil.TASK_CARD_SELECTED_BG;
    private static final Color HALF_BORDER_COLOR = PluginColorUtil.TASK_CARD_BORDER;
    private static final Color HALF_BORDER_SELECTED_COLOR = PluginColorUtil.TASK_CARD_SELECTED_BORDER;
    private static final Color TREE_BACKGROUND = PluginColorUtil.TASK_TREE_BG;
    /**
     * Read by each nested panel's setBackground filter, so it decides which of the two card colors
     * those panels accept; the selection listeners below update it.
     */
    private boolean isSelected = false;

    public TaskCard(Task task) {
        TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
        Task currentTask = taskDispatcher.getCurrentTask();
        // With no current task the card starts unselected; otherwise keys are compared, so a
        // different Task instance with the same key still counts as selected.
        if (currentTask != null) {
            isSelected = task.getKey().equals(taskDispatcher.getCurrentTask().getKey());
        }
        setLayout(new BorderLayout());
        JPanel leftPanel = createLeftPanel(task.getTeacher(), task.getTaskStatus(), task.getRating(), task.getPremiumRequired());
        // Each status change replaces the panel that is in the west at that time.
        taskDispatcher.addTaskStatusListener((updatedTask, newTaskStatus) -> {
            if (task.getKey().equals(updatedTask.getKey())) {
                // The west component is looked up through the layout instead of the captured
                // leftPanel, because after the first update the captured panel is no longer the
                // one shown.
                remove(((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.WEST));
                add(createLeftPanel(updatedTask.getTeacher(), newTaskStatus, updatedTask.getRating(), task.getPremiumRequired()), BorderLayout.WEST);
                repaint();
            }
        });
        JPanel rightPanel = createRightPanel(task);
        add(leftPanel, BorderLayout.WEST);
        add(rightPanel, BorderLayout.EAST);
        // Thickness 8 makes the LineBorder report 8-pixel insets on every side, so the 64 + 188 =
        // 252 wide content becomes 268 wide, and 61 becomes 77 tall; 16 is the corner arc.
        setBorder(new RoundedTaskCardBorder(isSelected ? CARD_SELECTED_BACKGROUND_COLOR : CARD_BACKGROUND_COLOR, 16, 8, isSelected));
        setBackgroundRecursively(this, isSelected ? CARD_SELECTED_BACKGROUND_COLOR : CARD_BACKGROUND_COLOR);

        taskDispatcher.addTaskSelectedListener(selectedTask -> {
            // A null selection has no key to compare, so it is ignored.
            if (selectedTask == null) return;
            if (task.getKey().equals(selectedTask.getKey())) {
                // The flag is set before the colors are pushed down, because the child panels'
                // filters would otherwise reject the selected color and keep the old one.
                isSelected = true;
                setBorder(new RoundedTaskCardBorder(CARD_SELECTED_BACKGROUND_COLOR, 16, 8, true));
                setBackgroundRecursively(this, CARD_SELECTED_BACKGROUND_COLOR);
                repaint();
            }
        });
        taskDispatcher.addTaskDeselectedListener(deselectedTask -> {
            if (deselectedTask == null) return;
            if (task.getKey().equals(deselectedTask.getKey())) {
                // Cleared first for the same reason, so the filters accept the unselected color.
                isSelected = false;
                setBorder(new RoundedTaskCardBorder(CARD_BACKGROUND_COLOR, 16, 8, false));
                setBackgroundRecursively(this, CARD_BACKGROUND_COLOR);
                repaint();
            }
        });
    }

    /**
     * Wraps the teacher picture in a 64x61 panel that fills the card's west slot.
     */
    private JPanel createLeftPanel(Teacher teacher, TaskStatus taskStatus, double taskRating, PremiumRequired premiumRequired) {
        JPanel leftPanel = new JPanel(new GridLayout(1, 1)) {
            @Override
            public void setBackground(Color bg) {
                // Accepts CARD_BACKGROUND_COLOR only while unselected and
                // CARD_SELECTED_BACKGROUND_COLOR only while selected; any other color is dropped
                // and the previous background stays.
                if (bg.equals(CARD_BACKGROUND_COLOR) && !isSelected || bg.equals(CARD_SELECTED_BACKGROUND_COLOR) && isSelected) {
                    super.setBackground(bg);
                }
            }
        };
        // Opaque, so the accepted card color is painted over the border's rounded fill.
        leftPanel.setOpaque(true);
        leftPanel.add(createLeftSidePicture(teacher, taskStatus, taskRating, premiumRequired));
        leftPanel.setPreferredSize(new Dimension(64, 61));
        return leftPanel;
    }

    private JLabel createLeftSidePicture(Teacher teacher, TaskStatus taskStatus, double taskRating, PremiumRequired premiumRequired) {
        JLabel avatarLabel = new JLabel();
        // PluginImageUtil composes the teacher, status, rating and premium flag into one
        // multi-resolution image.
        BaseMultiResolutionImage leftSideCardImage = PluginImageUtil.getTaskCardTeacherImageWithStatusAndRating(teacher, taskStatus, taskRating, premiumRequired);
        avatarLabel.setIcon(IconUtil.createImageIcon(leftSideCardImage));
        avatarLabel.setPreferredSize(new Dimension(64, 61));
        return avatarLabel;
    }

    private JPanel createRightPanel(Task task) {
        // Three equal rows, each about a third of the 61-pixel height: reward line, title,
        // details.
        JPanel rightPanel = new JPanel(new GridLayout(3, 1)) {
            @Override
            public void setBackground(Color bg) {
                // Same state-matching filter as the left panel.
                if (bg.equals(CARD_BACKGROUND_COLOR) && !isSelected || bg.equals(CARD_SELECTED_BACKGROUND_COLOR) && isSelected)
                    super.setBackground(bg);
            }
        };
        JPanel darkMatterPanel = createDarkMatterPanel(task.getReward());
        // Turns the escaped "&lt;" entity back into a literal "<" before the title is shown.
        JPanel titlePanel = createTaskTitlePanel(task.getTitle().replaceAll("&lt;", "<"));
        JPanel taskDetailsPanel = createTaskDetailsPanel(task.getQuestTitle(), task.getLevel(), task.getLesson());
        rightPanel.add(darkMatterPanel);
        rightPanel.add(titlePanel);
        rightPanel.add(taskDetailsPanel);
        // 188 wide, which with the 64-pixel left panel gives 252 pixels of content.
        rightPanel.setPreferredSize(new Dimension(188, 61));
        return rightPanel;
    }


    private JPanel createTaskDetailsPanel(String questTitle, int taskLevel, int taskLesson) {
        JPanel taskDetailsPanel = new JPanel(new GridLayout(1, 1)) {
            @Override
            public void setBackground(Color bg) {
                if (bg.equals(CARD_BACKGROUND_COLOR) && !isSelected || bg.equals(CARD_SELECTED_BACKGROUND_COLOR) && isSelected)
                    super.setBackground(bg);
            }
        };
        JLabel taskDetailsLabel = new JLabel();
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        // The localized pattern receives quest title, level and lesson in that order, so its
        // placeholders must match those argument types and positions.
        taskDetailsLabel.setText(String.format(localizer.getString("task.info.pattern"), questTitle, taskLevel, taskLesson));
        taskDetailsLabel.setForeground(PluginColorUtil.TASK_CARD_FONT_1);
        taskDetailsPanel.add(taskDetailsLabel);
        return taskDetailsPanel;
    }

    private JPanel createTaskTitlePanel(String taskTitle) {
        JPanel titlePanel = new JPanel(new GridLayout(1, 1)) {
            @Override
            public void setBackground(Color bg) {
                if (bg.equals(CARD_BACKGROUND_COLOR) && !isSelected || bg.equals(CARD_SELECTED_BACKGROUND_COLOR) && isSelected) {
                    super.setBackground(bg);
                }
            }
        };
        JLabel titleLabel = new JLabel();
        titleLabel.setText(taskTitle);
        titleLabel.setForeground(PluginColorUtil.TASK_CARD_FONT_2);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 12f));
        titlePanel.add(titleLabel);
        return titlePanel;
    }

    /**
     * Lays out, left to right with no gaps, the localized task label with its icon, a divider, and
     * the reward icon with its count.
     */
    private JPanel createDarkMatterPanel(int darkMatterValue) {
        JPanel darkMatterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
            @Override
            public void setBackground(Color bg) {
                if (bg.equals(CARD_BACKGROUND_COLOR) && !isSelected || bg.equals(CARD_SELECTED_BACKGROUND_COLOR) && isSelected) {
                    super.setBackground(bg);
                }
            }
        };
        darkMatterPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);


        JPanel leftPart = new JPanel(new GridLayout(1, 1, 0, 0)) {
            @Override
            public void setBackground(Color bg) {
                if (bg.equals(CARD_BACKGROUND_COLOR) && !isSelected || bg.equals(CARD_SELECTED_BACKGROUND_COLOR) && isSelected) {
                    super.setBackground(bg);
                }
            }
        };
        JLabel leftPartLabel = new JLabel();
        // requireNonNull throws at once if the image is unavailable, instead of building an icon
        // from null.
        leftPartLabel.setIcon(IconUtil.createImageIcon(Objects.requireNonNull(PluginImageUtil.getTaskImgTaskCard())));
        leftPartLabel.setText(ApplicationManager.getApplication().getService(LocalizationService.class).getString("task"));
        // Fixed 60x16 slot, so the divider stays at the same position on every card.
        leftPartLabel.setPreferredSize(new Dimension(60, 16));
        leftPartLabel.setFont(leftPartLabel.getFont().deriveFont(Font.BOLD, 12f));
        leftPartLabel.setForeground(PluginColorUtil.TASK_CARD_FONT_1);
        leftPart.add(leftPartLabel);
        JPanel rightPart = new JPanel(new GridLayout(1, 1)) {
            @Override
            public void setBackground(Color bg) {
                if (bg.equals(CARD_BACKGROUND_COLOR) && !isSelected || bg.equals(CARD_SELECTED_BACKGROUND_COLOR) && isSelected) {
                    super.setBackground(bg);
                }
            }
        };
        JLabel rightPartLabel = new JLabel();
        rightPartLabel.setIcon(IconUtil.createImageIcon(Objects.requireNonNull(PluginImageUtil.getDarkMatterTaskCard())));
        // For a reward of 5 this shows "x5".
        rightPartLabel.setText("x" + darkMatterValue);
        rightPartLabel.setFont(rightPartLabel.getFont().deriveFont(Font.BOLD));
        rightPartLabel.setForeground(PluginColorUtil.TASK_CARD_FONT_1);

        rightPart.add(rightPartLabel);
        darkMatterPanel.add(leftPart);
        darkMatterPanel.add(createVerticalLine());
        darkMatterPanel.add(rightPart);
        return darkMatterPanel;
    }

    private JLabel createVerticalLine() {
        JLabel label = new JLabel();
        // A 17x16 transparent image; the line at x = 8 has 8 columns on each side, so it sits
        // centered, and it spans the full height from 0 to 15.
        BufferedImage image = ImageUtil.createImage(17, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(PluginColorUtil.TASK_CARD_VERTICAL_LINE);
        graphics.drawLine(8, 0, 8, 15);
        graphics.dispose();
        label.setIcon(IconUtil.createImageIcon(image));
        return label;
    }

    /**
     * Goes depth first: a child panel's own children are colored before the child itself. The root
     * panel passed in is not colored. Labels receive the color as well.
     */
    private void setBackgroundRecursively(JPanel jPanel, Color color) {
        for (Component child : jPanel.getComponents()) {
            if (child instanceof JPanel) setBackgroundRecursively(((JPanel) child), color);
            child.setBackground(color);
        }
    }

    @Override
    public void setBackground(Color bg) {
        // Any requested color is replaced with the tree color, so the area outside the rounded
        // body matches the tree, and the card's look comes from the border and child panels.
        super.setBackground(TREE_BACKGROUND);
    }

    /**
     * Rounded border similar to {@link com.intellij.ui.RoundedLineBorder} that also fills
     * the card and draws a thin half-width outline whose color depends on the selection state.
     */
    private static class RoundedTaskCardBorder extends LineBorder {

        /**
         * Width and height of the corner arcs used both for the rings and the fill.
         */
        private final int myArcSize;
        private final boolean isSelected;

        public RoundedTaskCardBorder(Color color, int arcSize, int thickness, boolean isSelected) {
            super(color, thickness);
            myArcSize = arcSize;
            this.isSelected = isSelected;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

            Graphics2D g2 = (Graphics2D) g;

            g2.setColor(lineColor);
            // Draws thickness concentric rounded rectangles, each one pixel further in; with
            // thickness 8 and width 268 the widths run from 267 down to 253.
            for (int i = 0; i < thickness; i++) {
                g2.drawRoundRect(x + i, y + i, width - i - i - 1, height - i - i - 1, myArcSize, myArcSize);
            }
            // Fills the whole rounded area in the line color. Swing paints a component's border
            // before its children, so this fill lies under the child panels and forms the card
            // body.
            g2.fillRoundRect(x, y, width - 1, height - 1, myArcSize, myArcSize);
            g2.setColor(isSelected ? HALF_BORDER_SELECTED_COLOR : HALF_BORDER_COLOR);
            // The thin outline is a 0.5-pixel stroke in the selected or unselected outline color.
            Stroke halfWidthStroke = new BasicStroke(0.5f);
            g2.setStroke(halfWidthStroke);
            // Pure stroke control keeps the half-pixel geometry instead of snapping it to whole
            // pixels.
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            // Shrinking the right and bottom by half a pixel keeps the 0.5-wide stroke on those
            // edges inside the component's width and height.
            Shape shape = new RoundRectangle2D.Double(x, y, width - 0.5, height - 0.5, myArcSize, myArcSize);
            g2.draw(shape);
        }

        /**
         * Replaces the color used for both the rings and the fill; the outline color still depends
         * only on isSelected.
         */
        public void setColor(@NotNull Color color) {
            lineColor = color;
        }
    }

}
