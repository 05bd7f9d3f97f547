/*
 * Builds the popup that previews a task before it is opened: a header with the teacher and status
 * image, reward, title and quest details, a content area, and a footer with Cancel and Open
 * buttons. The preferred heights 105, 402 and 84 add up to the popup's 591 px, all at 550 px wide.
 * The content area shows a loading panel and starts the task-condition request in its constructor;
 * TaskConditionHandler later replaces the loading panel with the condition or shows an error.
 * Cancel closes the popup, while Open closes it and hands the task to the dispatcher.
 */
package com.homework.plugin.popup.condition;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.TaskConditionInfo;
import com.homework.plugin.component.DialogButton;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.popup.LoadingPanel;
import com.homework.plugin.popup.PopupContent;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.task.Task;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.ImageUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_BG_1;
import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_FONT_1;
import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_FONT_2;
import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_VERTICAL_LINE;

public class TaskPreview extends PopupContent {
    private final Task task;
    /**
     * Services are resolved once, when the preview is constructed, and shared by the inner panels
     * through the outer instance.
     */
    private final TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
    private final PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
    /**
     * Logger from the plugin's LoggerService, used by the content area and the Open button.
     */
    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    public TaskPreview(Task task) {
        this.task = task;
        setPreferredSize(new Dimension(550, 591));
        setLayout(new BorderLayout(0, 0));
        // The inner panels read the task field, so it is assigned before they are created.
        add(new Header(), BorderLayout.PAGE_START);
        add(new TaskPreviewContent(), BorderLayout.CENTER);
        add(new Footer(), BorderLayout.PAGE_END);
    }

    private class Header extends JPanel {

        public Header() {
            setPreferredSize(new Dimension(550, 105));
            setLayout(new BorderLayout(15, 0));
            add(createLeftPanel(), BorderLayout.WEST);
            add(createRightPanel(), BorderLayout.CENTER);
            setBorder(JBUI.Borders.empty(24, 24, 0, 24));
            setBackground(TASK_PREVIEW_BG_1);
        }

        /**
         * Grid of three equal rows, from top to bottom: reward, title, and quest details.
         */
        private JPanel createRightPanel() {
            JPanel rightPanel = new JPanel(new GridLayout(3, 1));
            JPanel darkMatterPanel = createDarkMatterPanel(task.getReward());
            darkMatterPanel.setBackground(TASK_PREVIEW_BG_1);
            JPanel titlePanel = createTaskTitlePanel(task.getTitle());
            titlePanel.setBackground(TASK_PREVIEW_BG_1);
            JPanel taskDetailsPanel = createTaskDetailsPanel(task.getQuestTitle(), task.getLevel(), task.getLesson());
            taskDetailsPanel.setBackground(TASK_PREVIEW_BG_1);
            rightPanel.add(darkMatterPanel);
            rightPanel.add(titlePanel);
            rightPanel.add(taskDetailsPanel);
            rightPanel.setBackground(TASK_PREVIEW_BG_1);
            return rightPanel;
        }

        /**
         * The teacher image and the status image are merged into one picture and shown as a single
         * icon.
         */
        private JPanel createLeftPanel() {
            JPanel leftPanels = new JPanel(new GridLayout(1, 1));
            Image teacherImage = PluginImageUtil.getTaskPreviewTeacher(task.getTeacher());
            Image taskStatusImage = PluginImageUtil.getTaskPreviewStatus(task.getTaskStatus());
            var image = PluginImageUtil.combineTeacherAndStatusImages(teacherImage, taskStatusImage);
            var imageIcon = IconUtil.createImageIcon(image);
            leftPanels.add(new JLabel(imageIcon));
            leftPanels.setBackground(TASK_PREVIEW_BG_1);
            return leftPanels;
        }

        /**
         * The reward row reads as the "task" label with its icon, a divider, then the reward icon
         * with a count; for example a value of 5 shows as "x5".
         */
        private JPanel createDarkMatterPanel(int darkMatterValue) {
            JPanel darkMatterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            darkMatterPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            JPanel leftPart = new JPanel(new GridLayout(1, 1, 0, 0));
            JLabel leftPartLabel = new JLabel();
            leftPartLabel.setIcon(IconUtil.createImageIcon(
                    Objects.requireNonNull(PluginImageUtil.getTaskPreviewTask())
            ));
            leftPartLabel.setText(ApplicationManager.getApplication().getService(LocalizationService.class).getString("task"));
            // Fixed label width so the divider sits at the same position whatever the localized
            // text.
            leftPartLabel.setPreferredSize(new Dimension(81, 24));
            leftPartLabel.setFont(leftPartLabel.getFont().deriveFont(Font.BOLD, 14.0f));
            leftPartLabel.setForeground(TASK_PREVIEW_FONT_1);
            leftPart.add(leftPartLabel);
            leftPart.setBackground(TASK_PREVIEW_BG_1);
            JPanel rightPart = new JPanel(new GridLayout(1, 1));
            JLabel rightPartLabel = new JLabel();
            rightPartLabel.setIcon(IconUtil.createImageIcon(
                    Objects.requireNonNull(PluginImageUtil.getTaskPreviewDarkMatter())
            ));
            rightPartLabel.setText("x" + darkMatterValue);
            rightPartLabel.setFont(rightPartLabel.getFont().deriveFont(Font.BOLD, 14.0f));
            rightPartLabel.setForeground(TASK_PREVIEW_FONT_1);
            rightPart.add(rightPartLabel);
            rightPart.setBackground(TASK_PREVIEW_BG_1);
            darkMatterPanel.add(leftPart);
            darkMatterPanel.add(createVerticalLine());
            darkMatterPanel.add(rightPart);
            return darkMatterPanel;
        }

        // Separator drawn as a 1px vertical line in the middle of a transparent icon
        private JLabel createVerticalLine() {
            JLabel label = new JLabel();
            // On the 17 px wide image, column 8 leaves 8 px on each side; the line runs from y 0
            // to 15, the full 16 px height.
            BufferedImage image = ImageUtil.createImage(17, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(TASK_PREVIEW_VERTICAL_LINE);
            graphics.drawLine(8, 0, 8, 15);
            graphics.dispose();
            label.setIcon(IconUtil.createImageIcon(image));
            return label;
        }

        private JPanel createTaskTitlePanel(String taskTitle) {
            JPanel titlePanel = new JPanel(new GridLayout(1, 1));
            JLabel titleLabel = new JLabel();
            titleLabel.setText(taskTitle);
            titleLabel.setForeground(TASK_PREVIEW_FONT_2);
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 18.0f));
            titlePanel.add(titleLabel);
            return titlePanel;
        }

        private JPanel createTaskDetailsPanel(String questTitle, int taskLevel, int taskLesson) {
            JPanel taskDetailsPanel = new JPanel(new GridLayout(1, 1));
            JLabel taskDetailsLabel = new JLabel();
            String pattern = ApplicationManager.getApplication().getService(LocalizationService.class).getString("task.info.pattern");
            // The localized pattern is filled with quest title, level and lesson, in that order.
            taskDetailsLabel.setText(String.format(pattern, questTitle, taskLevel, taskLesson));
            taskDetailsLabel.setForeground(TASK_PREVIEW_FONT_1);
            taskDetailsPanel.add(taskDetailsLabel);
            return taskDetailsPanel;
        }
    }

    private class TaskPreviewContent extends JPanel {

        /**
         * Panel passed to TaskConditionHandler; it holds the loading panel until the handler
         * replaces its children.
         */
        JPanel content = new JPanel();

        public TaskPreviewContent() {
            setBackground(TASK_PREVIEW_BG_1);
            content.setBackground(TASK_PREVIEW_BG_1);
            // 402 px matches the 292 px scroll pane plus the 110 px statistics strip the handler
            // puts here.
            content.setPreferredSize(new Dimension(550, 402));
            content.add(new LoadingPanel());
            add(content);
            CompletableFuture<TaskConditionInfo> taskCondition = PluginHttpClient.getInstance().getTaskCondition(task.getKey());
            // With no future no handler is attached, so the loading panel stays for the life of
            // the popup.
            if (Objects.isNull(taskCondition)) {
                LOG.log(Level.SEVERE, String.format("Task condition for task %s is null.", task.getKey()));
                return;
            }
            // Logged once the request future is obtained; the handler runs only when that future
            // completes.
            LOG.log(Level.INFO, String.format("Task condition for task %s received.", task.getKey()));
            // whenComplete passes either the result or the failure to the handler, which processes
            // both cases.
            taskCondition.whenComplete(new TaskConditionHandler(task, content));
        }
    }

    private class Footer extends JPanel {

        public Footer() {
            LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
            // Widths add up to 550: 8 px border, 16 px gap, 243 px button, 16 px gap, 243 px
            // button, 16 px gap, 8 px border. Height is 84: 16 px gap, 44 px button, 16 px gap, 8
            // px bottom border.
            FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 16, 16);
            setLayout(flowLayout);
            setPreferredSize(new Dimension(550, 84));
            DialogButton cancelButton = new DialogButton(localizer.getString("button.cancel"),
                    false,
                    243,
                    44,
                    20);
            // Acts on mouse press rather than on a full click.
            cancelButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Cancel uses cancelActivePopup, while Open below uses closeActivePopup with
                    // the mouse event.
                    pluginRegistry.cancelActivePopup();
                }
            });
            add(cancelButton);
            DialogButton openButton = new DialogButton(localizer.getString("button.open"),
                    true,
                    243,
                    44,
                    20);
            openButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    LOG.log(Level.INFO, "Open pressed");
                    LOG.log(Level.INFO, "MouseEvent recieved : x:" + e.getX() + " y:" + e.getY() + "| Location on screen : " +e.getLocationOnScreen()+"Object : "+e.toString());
                    try {
                        // The popup is closed before the task is dispatched; if closing throws,
                        // the task is not selected.
                        pluginRegistry.closeActivePopup(e);
                        LOG.log(Level.INFO, "PopUpClosed");
                        taskDispatcher.taskSelected(task);
                        LOG.log(Level.INFO, "Task selected");
                    } catch (Throwable t){
                        LOG.log(Level.SEVERE, "ERROR during button usage : " + t.getMessage(), t);
                    }
                }
            });
            add(openButton);
            setBorder(JBUI.Borders.empty(0, 8, 8, 8));
            setBackground(TASK_PREVIEW_BG_1);
        }
    }
}
