/*
 * Builds a vertical popup menu of three clickable rows, each a HoverableMenuItem wrapping an icon
 * label, stacked inside an inner container panel. The two link rows format the current task's key
 * into a URL built from the configured "host" property and open it in the browser. The reset row
 * closes the active popup and then asks TaskResetService to reset the task, or shows an error
 * dialog when no task is selected. Every handler reads the task from TaskDispatcher at press time,
 * so a row acts on whichever task is current when clicked, not when the popup was built.
 */
package com.homework.plugin.popup.help;

import com.homework.plugin.northpanel.PluginMouseAdapter;
import com.homework.plugin.popup.HoverableMenuItem;
import com.homework.plugin.popup.PopupContent;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.TaskResetService;
import com.homework.plugin.task.Task;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Help extends PopupContent {

    /**
     * Looked up once per popup instance; each row queries it on every press to get the task
     * selected at that moment.
     */
    private final TaskDispatcher taskDispatcher = ApplicationManager.getApplication().
        getService(TaskDispatcher.class);

    public Help() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        Color bgColor = PluginColorUtil.POPUP_BG;
        setBackground(bgColor);
        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.setBackground(bgColor);
        // 6px padding above and below the rows and 1px on the left and right.
        container.setBorder(JBUI.Borders.empty(6, 1));

        // Host property
        String host = ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("host");
        // Discuss on forum
        String discussionPattern = "https://" + host + "/tasks/%s#discussion";
        // Built with a fresh PluginMouseAdapter plus an anonymous adapter holding the action,
        // which fires on mouse press rather than on a full click.
        HoverableMenuItem discussOnForum = new HoverableMenuItem(new PluginMouseAdapter(), new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                Task currentTask = taskDispatcher.getCurrentTask();

                // With no current task the press does nothing, with no message to the user.
                if (Objects.nonNull(currentTask)) {
                    BrowserUtil.browse(String.format(discussionPattern, currentTask.getKey()));
                }
            }
        });

        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        JLabel discussOnForumLabel = new JLabel(
                localizer.getString("action.help.discuss"),
                new ImageIcon(
                        PluginImageUtil.getForum()),
                SwingConstants.LEFT);
        // All three labels share the same styling (8px icon gap, 13pt font, 6px vertical and 16px
        // horizontal padding), so a styling change must be repeated in each block.
        discussOnForumLabel.setIconTextGap(8);
        discussOnForumLabel.setFont(JBUI.Fonts.label().deriveFont(13.0f));
        discussOnForumLabel.setForeground(PluginColorUtil.POPUP_FONT);
        discussOnForumLabel.setBorder(JBUI.Borders.empty(6, 16));
        discussOnForum.add(discussOnForumLabel);
        // In a Y_AXIS BoxLayout, rows with different X alignments are offset against each other,
        // so every row and the container use LEFT_ALIGNMENT.
        discussOnForum.setAlignmentX(Component.LEFT_ALIGNMENT);
        container.add(discussOnForum);

        // Ask en expert
        String helpPattern = "https://" + host + "/help/?taskKey=%s";
        HoverableMenuItem help = new HoverableMenuItem(new PluginMouseAdapter(), new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                Task currentTask = taskDispatcher.getCurrentTask();

                if (Objects.nonNull(currentTask)) {
                    BrowserUtil.browse(String.format(helpPattern, currentTask.getKey()));
                }
            }
        });

        JLabel helpLabel = new JLabel(
                localizer.getString("action.help.ask"),
                new ImageIcon(
                        PluginImageUtil.getHelp()),
                SwingConstants.LEFT);
        helpLabel.setFont(JBUI.Fonts.label().deriveFont(13.0f));
        helpLabel.setIconTextGap(8);
        helpLabel.setForeground(PluginColorUtil.POPUP_FONT);
        helpLabel.setBorder(JBUI.Borders.empty(6, 16));

        help.add(helpLabel);
        help.setAlignmentX(Component.LEFT_ALIGNMENT);
        container.add(help);

        // Reset
        HoverableMenuItem resetTask = new HoverableMenuItem(new PluginMouseAdapter(), new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                Task currentTask = taskDispatcher.getCurrentTask();

                // Reset needs a task; the popup is dismissed first, passing the triggering event,
                // and only then is the reset requested.
                if (Objects.nonNull(currentTask)) {
                    PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
                    pluginRegistry.closeActivePopup(e);

                    TaskResetService resetService = ApplicationManager.getApplication().getService(TaskResetService.class);
                    resetService.resetTask(currentTask);
                } else {
                    // Unlike the two link rows, which ignore a missing task silently, reset
                    // reports it with a localized error dialog.
                    Messages.showErrorDialog(localizer.getString("task.not.selected"), localizer.getString("window.error.title"));
                }
            }
        });

        JLabel resetTaskLabel = new JLabel(
                localizer.getString("task.reset.label"),
                new ImageIcon(
                        PluginImageUtil.getReset()),
                SwingConstants.LEFT);
        resetTaskLabel.setFont(JBUI.Fonts.label().deriveFont(13.0f));
        resetTaskLabel.setIconTextGap(8);
        resetTaskLabel.setForeground(PluginColorUtil.POPUP_FONT);
        resetTaskLabel.setBorder(JBUI.Borders.empty(6, 16));

        resetTask.add(resetTaskLabel);
        resetTask.setAlignmentX(Component.LEFT_ALIGNMENT);
        container.add(resetTask);

        // Keeps the container aligned with the outer Y_AXIS layout.
        container.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(container);
    }
}
