/*
 * Receives the result of the asynchronous task-condition request and turns it into the preview
 * body or into an error dialog. On success it stores the condition and requirements on the task,
 * then replaces everything in the supplied content panel with a scrollable ConditionComponent
 * above a two-column statistics strip. When the response has no condition HTML, it fetches the
 * user profile on a pooled thread and then, on the event thread, either resyncs the profile when
 * the profession changed or closes the popup and explains why the task is unavailable. A request
 * failure is only logged.
 */
package com.homework.plugin.popup.condition;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.PremiumRequired;
import com.homework.plugin.client.dto.TaskConditionInfo;
import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.synchronizer.SynchronizeManager;
import com.homework.plugin.task.Task;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_BG_2;
import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_BORDER_LINE;
import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_FONT_2;
import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_FONT_4;

public class TaskConditionHandler implements BiConsumer<TaskConditionInfo, Throwable> {

    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
    private final Task task;
    /**
     * Panel owned by the preview's content area; on success its children, starting with the
     * loading indicator, are removed and replaced.
     */
    private final JPanel contentPanel;

    public TaskConditionHandler(Task task, JPanel contentPanel) {
        this.task = task;
        this.contentPanel = contentPanel;
    }

    @Override
    public void accept(TaskConditionInfo taskConditionInfo, Throwable throwable) {
        // Returning here leaves the content panel unchanged, so the loading indicator stays in
        // place.
        if (Objects.nonNull(throwable)) {
            LOG.log(Level.SEVERE, String.format("Error while retrieving Task condition for task %s", task.getKey()), throwable);
            return;
        }
        // No condition means the task is not available to the current user
        if (taskConditionInfo.conditionHtml == null) {
            // The profile request runs on a pooled thread; the rest of this branch runs later on
            // the application's event thread because it shows dialogs and touches the popup.
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
            // Blocking profile request; a null result skips the profession check and goes straight
            // to the unavailable dialogs.
            MeProfile userInfoSync = PluginHttpClient.getInstance().getUserInfoSync();
            ApplicationManager.getApplication().invokeLater(() -> {
                // The settings service is looked up by the PersistentStateComponent interface and
                // cast to the plugin's own implementation.
                PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
                if (Objects.nonNull(userInfoSync)) {
                    try {
                        // A changed profession means the local profile is stale: resync and close the popup
                        if (!userInfoSync.profession.equals(settings.getMeProfile().profession)) {
                            SynchronizeManager.getInstance().synchronizeMeProfile();
                            ApplicationManager.getApplication().getService(PluginRegistry.class).cancelActivePopup();
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception from the comparison, for example a null stored profile or
                        // profession, is logged and control falls through to the dialogs below.
                        LOG.log(Level.SEVERE, "Error during profession validation", e);
                    }
                }
                // Reached when the profession is unchanged, could not be compared, or the profile
                // request returned null; the popup closes before the dialog appears.
                ApplicationManager.getApplication().getService(PluginRegistry.class).cancelActivePopup();
                LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
                // The subscription message is used only when the task needs a premium level, the
                // stored profile has a premium status, and that status does not allow the level;
                // every other case gets the generic message.
                if (taskConditionInfo.premiumRequired != null) {
                    MeProfile meProfile = settings.getMeProfile();
                    if (meProfile != null && meProfile.premiumStatus != null &&
                            !PremiumRequired.isSubscriptionAllowPremium(meProfile.premiumStatus, taskConditionInfo.premiumRequired)) {
                        // Format arguments in order: task title, subscriptions link, required
                        // premium level; the localized pattern must take them in that order.
                        Messages.showErrorDialog(
                                String.format(
                                        localizer.getString("task.condition.unavailable.subscription"),
                                        task.getTitle(),
                                        ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("subscriptions.link"),
                                        taskConditionInfo.premiumRequired.toString()
                                ),
                                localizer.getString("task.condition.unavailable.title")
                        );
                        // Without this return the generic dialog would also be shown.
                        return;
                    }
                }
                Messages.showErrorDialog(
                        String.format(
                                localizer.getString("task.condition.unavailable"),
                                task.getTitle(),
                                ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("subscriptions.link")
                        ),
                        localizer.getString("task.condition.unavailable.title")
                );
            });
            });
            // The handler returns at once; the profile check and dialogs finish later on other
            // threads.
            return;
        }
        // Keeps the fetched condition on the task object as well as showing it in the preview.
        task.setConditionHtml(taskConditionInfo.conditionHtml);
        task.setRequirements(taskConditionInfo.requirements);
        contentPanel.removeAll();
        contentPanel.setLayout(new BorderLayout(0, 0));
        var scrollPane = new JBScrollPane(new ConditionComponent(taskConditionInfo));
        // 292 px for the condition plus 110 px for the statistics strip equals the 402 px
        // preferred height TaskPreview gives the content panel.
        scrollPane.setPreferredSize(new Dimension(550, 292));
        scrollPane.setBorder(JBUI.Borders.empty());
        // The scroll pane sits at the top and the statistics strip at the bottom of the border
        // layout.
        contentPanel.add(scrollPane, BorderLayout.PAGE_START);
        var statisticsPanel = createStatisticsPanel(taskConditionInfo);
        contentPanel.add(statisticsPanel, BorderLayout.PAGE_END);
        // The panel was already on screen with the loading indicator, so layout and painting must
        // be redone for the new children to appear.
        contentPanel.validate();
        contentPanel.repaint();
    }

    /**
     * Builds a strip with two 275 px columns that together fill the 550 px width. Each column
     * stacks an icon, a bold number and a caption, centred horizontally. The left column shows the
     * solved count and has a 1 px line on its right edge as a divider. The right column shows the
     * average attempts through Double.toString, so 2.5 shows as "2.5" and 3 shows as "3.0".
     */
    private JPanel createStatisticsPanel(TaskConditionInfo taskConditionInfo) {
        JPanel statisticsPanel = new JPanel(new BorderLayout(0, 0));
        JPanel leftSide = new JPanel();
        var leftBoxLayout = new BoxLayout(leftSide, BoxLayout.Y_AXIS);
        leftSide.setLayout(leftBoxLayout);
        leftSide.setAlignmentX(Component.LEFT_ALIGNMENT);
        leftSide.setPreferredSize(new Dimension(275, 78));
        JLabel leftSideIcon = new JLabel();
        leftSideIcon.setIcon(IconUtil.createImageIcon(
                Objects.requireNonNull(PluginImageUtil.getTaskPreviewAverageAttempts()))
        );
        leftSideIcon.setAlignmentX(Component.CENTER_ALIGNMENT);
        JLabel leftSideNumber = new JLabel(Integer.toString(taskConditionInfo.totalSolved));
        leftSideNumber.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 18f));
        leftSideNumber.setForeground(TASK_PREVIEW_FONT_2);
        leftSideNumber.setAlignmentX(Component.CENTER_ALIGNMENT);
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        JLabel leftSideText = new JLabel(localizer.getString("task.solved.count"));
        leftSideText.setFont(JBUI.Fonts.label().deriveFont(11f));
        leftSideText.setAlignmentX(Component.CENTER_ALIGNMENT);
        leftSideText.setForeground(TASK_PREVIEW_FONT_4);
        leftSide.add(leftSideIcon);
        leftSide.add(leftSideNumber);
        leftSide.add(leftSideText);
        leftSide.setBackground(TASK_PREVIEW_BG_2);
        leftSide.setBorder(JBUI.Borders.customLine(TASK_PREVIEW_BORDER_LINE, 0, 0, 0, 1));
        JPanel rightSide = new JPanel();
        var rightBoxLayout = new BoxLayout(rightSide, BoxLayout.Y_AXIS);
        rightSide.setLayout(rightBoxLayout);
        rightSide.setAlignmentX(Component.LEFT_ALIGNMENT);
        rightSide.setPreferredSize(new Dimension(275, 78));
        JLabel rightSideIcon = new JLabel();
        rightSideIcon.setIcon(IconUtil.createImageIcon(
                Objects.requireNonNull(PluginImageUtil.getTaskPreviewAverageAttempts()))
        );
        rightSideIcon.setAlignmentX(Component.CENTER_ALIGNMENT);
        JLabel rightSideNumber = new JLabel(Double.toString(taskConditionInfo.averageAttempt));
        rightSideNumber.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 18f));
        rightSideNumber.setForeground(TASK_PREVIEW_FONT_2);
        rightSideNumber.setAlignmentX(Component.CENTER_ALIGNMENT);
        JLabel rightSideText = new JLabel(localizer.getString("task.solved.attempts"));
        rightSideText.setFont(JBUI.Fonts.label().deriveFont(11f));
        rightSideText.setAlignmentX(Component.CENTER_ALIGNMENT);
        rightSideText.setForeground(TASK_PREVIEW_FONT_4);
        rightSide.add(rightSideIcon);
        rightSide.add(rightSideNumber);
        rightSide.add(rightSideText);
        rightSide.setBackground(TASK_PREVIEW_BG_2);
        statisticsPanel.add(leftSide, BorderLayout.WEST);
        statisticsPanel.add(rightSide, BorderLayout.EAST);
        // 110 px minus the 16 px top and bottom empty border leaves 78 px, the columns' preferred
        // height.
        statisticsPanel.setPreferredSize(new Dimension(550, 110));
        statisticsPanel.setBorder(JBUI.Borders.empty(16, 0));
        statisticsPanel.setBackground(TASK_PREVIEW_BG_2);
        return statisticsPanel;
    }
}
