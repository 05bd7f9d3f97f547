/*
 * Builds the left-hand part of the north strip with one child per mode; like EastPanel, it shows
 * only the child for the starting mode. The solving and debug children show the current task's
 * status icon and title from TaskDispatcher, keep them updated through a task-selected listener,
 * and paint a complexity image at the right edge. The selection child shows a logo and a welcome
 * line. The preparation child shows a prompt and a login button that opens a login popup centred
 * in the focused window.
 */
package com.homework.plugin.northpanel;

import com.homework.plugin.component.DialogButton;
import com.homework.plugin.popup.PluginPopupFactory;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.task.Task;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

public class WestPanel extends NorthPanelPart {

    public WestPanel(NorthPanelVisualisationMode visualisationMode) {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // Two solving-style panels are built, for TASK_SOLVING and DEBUG, and each adds its own
        // task-selected listener.
        visualizationMap.put(NorthPanelVisualisationMode.TASK_SELECTION, new TaskSelectionPanel());
        visualizationMap.put(NorthPanelVisualisationMode.TASK_SOLVING, new TaskSolvingPanel());
        visualizationMap.put(NorthPanelVisualisationMode.DEBUG, new DebugPanel());
        visualizationMap.put(NorthPanelVisualisationMode.PREPARATION, new PreparationPanel());

        for (NorthPanelVisualisationMode northPanelVisualisationMode : visualizationMap.keySet()) {
            visualizationMap.get(northPanelVisualisationMode).setVisible(visualisationMode == northPanelVisualisationMode);
            add(visualizationMap.get(northPanelVisualisationMode));
        }
    }

    /**
     * Same content as TaskSolvingPanel; the map holds a separate instance of it for DEBUG.
     */
    private static class DebugPanel extends TaskSolvingPanel {

        public DebugPanel() {
            super();
        }
    }

    private static class TaskSolvingPanel extends JPanel {

        public TaskSolvingPanel() {
            TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);

            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            JLabel contentLabel = new JLabel();

            // The current task may be null; in that case a plain task icon and the placeholder
            // text "Task title" are shown.
            Task currentTask = taskDispatcher.getCurrentTask();

            contentLabel.setIcon(IconUtil.createImageIcon(
                    currentTask == null ?
                            PluginImageUtil.getTaskNorthPanelIcon() :
                            PluginImageUtil.getTaskWithStatusNorthPanelIcon(taskDispatcher.getCurrentTask().getTaskStatus())
            ));

            contentLabel.setText(
                    currentTask == null ?
                            "Task title" :
                            taskDispatcher.getCurrentTask().getTitle()
            );

            contentLabel.setFont(getFont().deriveFont(Font.BOLD, 14f));
            contentLabel.setIconTextGap(10);
            contentLabel.setForeground(PluginColorUtil.NORTH_PANEL_FOREGROUND_2);
            // Fixes the label at 362x64, the same size as the selection label.
            contentLabel.setPreferredSize(new Dimension(362, 64));

            // On each selection, the icon and text follow the new task, with the same null
            // fallback. The repaint also redraws the complexity image, which paint reads from the
            // dispatcher's current task rather than from this argument.
            taskDispatcher.addTaskSelectedListener(task -> {
                contentLabel.setIcon(IconUtil.createImageIcon(
                        task == null ?
                                PluginImageUtil.getTaskNorthPanelIcon() :
                                PluginImageUtil.getTaskWithStatusNorthPanelIcon(task.getTaskStatus())
                ));

                contentLabel.setText(
                        task == null ?
                                "Task title" :
                                task.getTitle()
                );

                this.repaint();
            });

            MatteBorder matteBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, PluginColorUtil.NORTH_PANEL_BORDER_2);
            // Combines a right-side separator line with a 17 px left inset inside it.
            JBEmptyBorder jbEmptyBorder = JBUI.Borders.emptyLeft(17);

            CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(matteBorder, jbEmptyBorder);
            contentLabel.setBorder(compoundBorder);

            add(contentLabel);
            setBackground(PluginColorUtil.NORTH_PANEL_BG_2);

            // Makes the panel 6 px wider than its label (368x64), leaving room at the right edge
            // for the complexity image drawn in paint.
            int difficultyLabelOffsetX = 6;

            setPreferredSize(new Dimension((int) contentLabel.getPreferredSize().getWidth() + difficultyLabelOffsetX,
                    (int) contentLabel.getPreferredSize().getHeight()));
        }

        @Override
        public void paint(Graphics g) {
            TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);

            // Children are painted first, so the image lands on top; with no current task, nothing
            // extra is drawn.
            super.paint(g);
            if (taskDispatcher.getCurrentTask() == null) {
                return;
            }

            Image taskDifficultyImage = PluginImageUtil.getComplexityLabelMultiResolutionImage(taskDispatcher.getCurrentTask().getComplexity());

            int difficultyLabelOffsetY = 6;

            // Aligns the image's right edge to the panel's preferred width and places it 6 px from
            // the top; for example, a 40 px wide image is drawn at x = 368 - 40 = 328.
            g.drawImage(taskDifficultyImage, (int) this.getPreferredSize().getWidth() - taskDifficultyImage.getWidth(this),
                    difficultyLabelOffsetY, null);
        }
    }

    /**
     * A single opaque label showing the logo and welcome text in the first colour pair.
     */
    private static class TaskSelectionPanel extends JLabel {

        public TaskSelectionPanel() {
            setIcon(IconUtil.createImageIcon(PluginImageUtil.getNorthPanelLogo()));
            setText(getLabelText());
            setFont(getFont().deriveFont(Font.BOLD, 14f));
            setForeground(PluginColorUtil.NORTH_PANEL_FOREGROUND_2);
            setPreferredSize(new Dimension(362, 64));

            MatteBorder matteBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, PluginColorUtil.NORTH_PANEL_BORDER_1);
            JBEmptyBorder jbEmptyBorder = JBUI.Borders.emptyLeft(17);

            CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(matteBorder, jbEmptyBorder);
            setBorder(compoundBorder);
            setOpaque(true);
            setBackground(PluginColorUtil.NORTH_PANEL_BG_1);
        }

        private String getLabelText() {
            String welcome = ApplicationManager.getApplication().getService(LocalizationService.class).getString("welcome");
            // Builds the text from the localized welcome string, a space, the product.title
            // property, and "!".
            return welcome + " " + ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("product.title") + "!";
        }
    }

    private static class PreparationPanel extends JPanel {

        public PreparationPanel() {
            JLabel label = new JLabel();
            label.setIcon(IconUtil.createImageIcon(PluginImageUtil.getNorthPanelLogo()));
            label.setText(getLabelText());
            label.setFont(getFont().deriveFont(Font.BOLD, 14f));
            label.setForeground(PluginColorUtil.NORTH_PANEL_FOREGROUND_2);
            // Adds a 16 px gap on the right to separate the prompt from the login button.
            label.setBorder(JBUI.Borders.emptyRight(16));

            String buttonText = ApplicationManager.getApplication().getService(LocalizationService.class).getString("login.account");
            DialogButton loginButton = new DialogButton(buttonText, false, 177, 44,
                    20, PluginColorUtil.DIALOG_BUTTON_FONT);

            loginButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Each press builds a new login popup, records it as active in PluginRegistry,
                    // and shows it centred in the focused window on a later event-queue turn.
                    super.mousePressed(e);

                    PluginPopupFactory popupFactory = PluginPopupFactory.getInstance();
                    JBPopup loginPopup = popupFactory.createLoginPopup();
                    loginPopup.setRequestFocus(true);
                    ApplicationManager.getApplication().getService(PluginRegistry.class).setActivePopup(loginPopup);
                    SwingUtilities.invokeLater(loginPopup::showInFocusCenter);
                }
            });

            add(label);
            add(loginButton);

            MatteBorder matteBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, PluginColorUtil.NORTH_PANEL_BORDER_1);
            JBEmptyBorder jbEmptyBorder = JBUI.Borders.empty(5, 17, 5, 0);

            CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(matteBorder, jbEmptyBorder);
            setBorder(compoundBorder);

            setBackground(PluginColorUtil.NORTH_PANEL_BG_1);

            // Forces the height to 64 while keeping the width FlowLayout computes from the label,
            // the button and the borders.
            setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 64));
        }

        private String getLabelText() {
            String welcomeSteps = ApplicationManager.getApplication().getService(LocalizationService.class).getString("welcome.steps");
            // The prompt is the localized steps string followed by a colon.
            return welcomeSteps + ":";
        }
    }

}
