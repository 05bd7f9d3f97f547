/*
 * Builds the fixed-size Swing popup shown after a task is solved, from the
 * TaskRunResult.TaskValidationResult given to the constructor. The popup stacks three inner
 * panels, all reading the outer validationResult field: a header with a close cross and title, a
 * content area with three figure columns (your attempts, dark matter reward, percent better than),
 * and a footer with two statistics (solved count, average attempts). Captions come from
 * LocalizationService keys, and colours and images come from PluginColorUtil and PluginImageUtil.
 * The field must be assigned before the inner panels are created, because each reads it while it
 * is being built. Each inner panel catches and logs its own construction errors, so one failing
 * section leaves the other two in place.
 */
package com.homework.plugin.popup.solved;

import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.northpanel.PluginMouseAdapter;
import com.homework.plugin.popup.PopupContent;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.task.Task;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Popup body that is filled once in the constructor; no method updates it after it is built.
 */
public class TaskSolved extends PopupContent {
    /**
     * Result shown by the popup; the inner panels read it through the enclosing instance while
     * they are being constructed.
     */
    private final TaskRunResult.TaskValidationResult validationResult;
    /**
     * Looked up once per popup instance; the header's close cross calls it to dismiss whichever
     * popup is currently active.
     */
    private final PluginRegistry pluginRegistry =
            ApplicationManager.getApplication().getService(PluginRegistry.class);
    /**
     * Shared by every instance and by the inner panels; it is fetched from LoggerService when the
     * class is initialised, so the application must already be running at that point.
     */
    protected static final Logger LOG = ApplicationManager.getApplication()
            .getService(LoggerService.class).getLogger();

    /**
     * The assignment comes first so that the three inner panels, built afterwards, see a non-null
     * field through the outer instance.
     */
    public TaskSolved(Task task, TaskRunResult.TaskValidationResult validationResult) {
        this.validationResult = validationResult;
        // The total height is the sum of the section heights: 63 for the header, 346 for the
        // content and 166 for the footer give 575.
        this.setPreferredSize(new Dimension(500, 575));
        this.setLayout(new BorderLayout(0, 0));

        // BorderLayout places the sections top to bottom, and the centre section receives any
        // height left over.
        add(new Header(), BorderLayout.PAGE_START);
        add(new TaskSolvedContent(), BorderLayout.CENTER);
        add(new Footer(), BorderLayout.PAGE_END);
    }

    /**
     * Top strip: a right-aligned close cross above a centred bold title.
     */
    private class Header extends JPanel {
        public Header() {
            // Any exception here is logged and swallowed, leaving the header partly filled instead
            // of stopping construction of the popup.
            try {
                // Header
                this.setPreferredSize(new Dimension(500, 63));
                // The vertical box puts the close row first and the title second, and aligns both
                // by their alignmentX values.
                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                this.setBackground(PluginColorUtil.TASK_SOLVED_BG_1);

                // Close panel
                JPanel closeCrossPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
                // The right-aligned FlowLayout with zero gaps pushes the cross to the panel's
                // right edge.
                closeCrossPanel.setBackground(PluginColorUtil.TASK_SOLVED_BG_1);

                // Close cross label
                JLabel closeCrossLabel = new JLabel();
                // PluginMouseAdapter is attached first; the anonymous listener added next is the
                // one that closes the popup.
                closeCrossLabel.addMouseListener(new PluginMouseAdapter());
                closeCrossLabel.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        // This reacts on press rather than on click, so the popup closes as soon
                        // as the button goes down.
                        pluginRegistry.cancelActivePopup();
                    }
                });
                closeCrossLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getTaskSolvedClose()));
                // The 16-pixel top and right padding keeps the cross away from the popup's corner.
                closeCrossLabel.setBorder(JBUI.Borders.empty(16, 0, 0, 16));
                closeCrossPanel.add(closeCrossLabel);
                // The title also uses CENTER_ALIGNMENT; BoxLayout lines components up by these
                // values, so mixed alignments would shift one row sideways.
                closeCrossPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
                closeCrossPanel.setBorder(JBUI.Borders.empty());
                this.add(closeCrossPanel);

                // Title label
                LocalizationService localizer = ApplicationManager.getApplication()
                        .getService(LocalizationService.class);
                // The title text comes only from the localisation key, so changing the wording
                // means editing the resource rather than this code.
                String title = localizer.getString("task.solved");
                JLabel titleLabel = new JLabel(title);
                titleLabel.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 18f));
                titleLabel.setForeground(PluginColorUtil.TASK_SOLVED_FONT_2);
                titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
                titleLabel.setBorder(JBUI.Borders.empty());
                this.add(titleLabel);
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Error while creating TaskSolved panel Header", e);
            }
        }
    }

    /**
     * Middle section: a picture above a row of three equal columns, each holding an icon, a bold
     * number and a small caption.
     */
    private class TaskSolvedContent extends JPanel {
        public TaskSolvedContent() {
            try {
                // Content panel
                this.setBackground(PluginColorUtil.TASK_SOLVED_BG_1);

                // Top label
                JLabel congratulationsLabel = new JLabel();
                // Unlike the column icons, this image is not passed through requireNonNull before
                // it is wrapped.
                congratulationsLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getTaskSolvedProfessor()));
                congratulationsLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
                congratulationsLabel.setBorder(JBUI.Borders.emptyTop(16));

                // Localizer
                LocalizationService localizer = ApplicationManager.getApplication()
                        .getService(LocalizationService.class);

                // Attempts data
                JPanel attemptsPanel = new JPanel(new BorderLayout(0, 0));
                attemptsPanel.setBackground(PluginColorUtil.TASK_SOLVED_BG_1);

                // "Your attempts" section panel (on the left)
                JPanel leftSide = new JPanel();
                leftSide.setBackground(PluginColorUtil.TASK_SOLVED_BG_1);
                // Each column stacks icon, number and caption vertically, and all three rows are
                // centred by alignmentX.
                BoxLayout leftBoxLayout = new BoxLayout(leftSide, BoxLayout.Y_AXIS);
                leftSide.setLayout(leftBoxLayout);
                leftSide.setAlignmentX(Component.LEFT_ALIGNMENT);
                // Three columns of 156 plus the 16-pixel left and right padding of attemptsPanel
                // give 468 + 32 = 500, the popup width.
                leftSide.setPreferredSize(new Dimension(156, 90));

                // Your attempts icon
                JLabel leftSideIcon = new JLabel();
                // If the image is null, requireNonNull throws NullPointerException; the catch
                // below logs it and the rest of this section is not built.
                leftSideIcon.setIcon(IconUtil.createImageIcon(
                        Objects.requireNonNull(PluginImageUtil.getTaskSolvedAttempts())));  // todo: deal with null?
                leftSideIcon.setAlignmentX(Component.CENTER_ALIGNMENT);
                leftSideIcon.setBorder(JBUI.Borders.empty(5, 8, 8, 0));

                // Your attempts number
                JLabel leftSideNumber = new JLabel(Integer.toString(validationResult.yourAttempts));
                leftSideNumber.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 18f));
                leftSideNumber.setForeground(PluginColorUtil.TASK_SOLVED_FONT_3);
                leftSideNumber.setAlignmentX(Component.CENTER_ALIGNMENT);

                // Your attempts text
                String yourAttempts = localizer.getString("task.solved.attempts.your");
                JLabel leftSideText = new JLabel(yourAttempts);
                leftSideText.setFont(JBUI.Fonts.label().deriveFont(11f));
                leftSideText.setAlignmentX(Component.CENTER_ALIGNMENT);
                leftSideText.setForeground(PluginColorUtil.TASK_SOLVED_FONT_4);

                leftSide.add(leftSideIcon);
                leftSide.add(leftSideNumber);
                leftSide.add(leftSideText);
                // A one-pixel right line acts as the divider between this column and the middle
                // one.
                leftSide.setBorder(JBUI.Borders.customLine(PluginColorUtil.TASK_SOLVED_BORDER_LINE, 0, 0, 0, 1));

                // "Given dark matter amount" section panel (at the center)
                JPanel center = new JPanel();
                center.setBackground(PluginColorUtil.TASK_SOLVED_BG_1);
                BoxLayout centerLayout = new BoxLayout(center, BoxLayout.Y_AXIS);
                center.setLayout(centerLayout);
                center.setAlignmentX(Component.LEFT_ALIGNMENT);
                center.setPreferredSize(new Dimension(156, 90));

                // Dark matter icon
                JLabel centerIcon = new JLabel();
                centerIcon.setIcon(IconUtil.createImageIcon(
                        Objects.requireNonNull(PluginImageUtil.getTaskSolvedDarkMatter())));  // todo: deal with null?
                centerIcon.setAlignmentX(Component.CENTER_ALIGNMENT);
                centerIcon.setBorder(JBUI.Borders.empty(8, 0));

                // Given dark matter amount number
                int reward = (validationResult.rewardDarkMatter == null) ? 0 : validationResult.rewardDarkMatter;
                JLabel centerNumber = new JLabel(Integer.toString(reward));
                centerNumber.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 18f));
                centerNumber.setForeground(PluginColorUtil.TASK_SOLVED_FONT_3);
                centerNumber.setAlignmentX(Component.CENTER_ALIGNMENT);

                // Your reward text
                String yourReward = localizer.getString("task.solved.reward");
                JLabel centerText = new JLabel(yourReward);
                centerText.setFont(JBUI.Fonts.label().deriveFont(11f));
                centerText.setAlignmentX(Component.CENTER_ALIGNMENT);
                centerText.setForeground(PluginColorUtil.TASK_SOLVED_FONT_4);

                center.add(centerIcon);
                center.add(centerNumber);
                center.add(centerText);
                // Same one-pixel right divider, this time between the middle and right columns.
                center.setBorder(JBUI.Borders.customLine(PluginColorUtil.TASK_SOLVED_BORDER_LINE, 0, 0, 0, 1));


                // "You are better than N percent of other students" section panel (on the right)
                JPanel rightSide = new JPanel();
                rightSide.setBackground(PluginColorUtil.TASK_SOLVED_BG_1);
                BoxLayout rightBoxLayout = new BoxLayout(rightSide, BoxLayout.Y_AXIS);
                rightSide.setLayout(rightBoxLayout);
                rightSide.setAlignmentX(Component.LEFT_ALIGNMENT);
                rightSide.setPreferredSize(new Dimension(156, 90));

                // "Better than N" icon
                JLabel rightSideIcon = new JLabel();
                rightSideIcon.setIcon(IconUtil.createImageIcon(
                        Objects.requireNonNull(PluginImageUtil.getTaskSolvedBetterThan())));  // todo: deal with null?
                // This icon gets no extra border, unlike the two icons in the other columns.
                rightSideIcon.setAlignmentX(Component.CENTER_ALIGNMENT);

                // "Better than N" number
                JLabel rightSideNumber = new JLabel(validationResult.youBetterThen + "%");
                // The number label above is made by string concatenation with a percent sign, so a
                // youBetterThen of 42 reads 42%.
                rightSideNumber.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 18f));
                rightSideNumber.setForeground(PluginColorUtil.TASK_SOLVED_FONT_3);
                rightSideNumber.setAlignmentX(Component.CENTER_ALIGNMENT);

                // "Better than N" text
                String betterThan = localizer.getString("task.solved.better");
                JLabel rightSideText = new JLabel(betterThan);
                rightSideText.setFont(JBUI.Fonts.label().deriveFont(11f));
                rightSideText.setAlignmentX(Component.CENTER_ALIGNMENT);
                rightSideText.setForeground(PluginColorUtil.TASK_SOLVED_FONT_4);

                // The right column has no divider border because it is the last column.
                rightSide.add(rightSideIcon);
                rightSide.add(rightSideNumber);
                rightSide.add(rightSideText);

                // Add all sections in one panel
                attemptsPanel.add(leftSide, BorderLayout.WEST);
                // In BorderLayout, WEST and EAST take their preferred 156 width and CENTER takes
                // whatever width is left between them.
                attemptsPanel.add(center, BorderLayout.CENTER);
                attemptsPanel.add(rightSide, BorderLayout.EAST);

                // Wrap with all components and add to content panel
                attemptsPanel.setBorder(JBUI.Borders.empty(16, 16, 24, 16));
                // This panel keeps JPanel's default FlowLayout, so the picture and the 500-wide
                // figures row do not fit on one line and the figures wrap below the picture.
                this.add(congratulationsLabel);
                this.add(attemptsPanel);

                // Setting the maximum as well as the preferred size caps the section at 500 by
                // 346, matching the height reserved for it in the popup total.
                this.setPreferredSize(new Dimension(500, 346));
                this.setMaximumSize(new Dimension(500, 346));
            } catch (Exception e) {
                // The content section is logged and left as built so far; the header and footer
                // are still added by the constructor.
                LOG.log(Level.SEVERE, "Error while creating TaskSolved panel content", e);
            }
        }
    }

    /**
     * Bottom strip on a second background colour: a bold statistics title above two columns,
     * solved count and average attempts.
     */
    private class Footer extends JPanel {
        public Footer() {
            try {
                // Localizer
                LocalizationService localizer = ApplicationManager.getApplication()
                        .getService(LocalizationService.class);

                // Footer
                this.setBackground(PluginColorUtil.TASK_SOLVED_BG_2);
                // The caption is read from the localisation key; the same service also supplies
                // both column captions below.
                String s = localizer.getString("task.solved.statistics");
                JLabel titleLabel = new JLabel(s);
                titleLabel.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 14f));
                titleLabel.setForeground(PluginColorUtil.TASK_SOLVED_FONT_2);
                titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
                titleLabel.setBorder(JBUI.Borders.emptyTop(16));
                titleLabel.setBackground(PluginColorUtil.TASK_SOLVED_BG_2);

                // Statistics data
                JPanel statisticsPanel = new JPanel(new BorderLayout(0, 0));
                statisticsPanel.setBackground(PluginColorUtil.TASK_SOLVED_BG_2);

                // "Solved count" section panel (on the left)
                JPanel leftSide = new JPanel();
                leftSide.setBackground(PluginColorUtil.TASK_SOLVED_BG_2);
                BoxLayout leftBoxLayout = new BoxLayout(leftSide, BoxLayout.Y_AXIS);
                leftSide.setLayout(leftBoxLayout);
                leftSide.setAlignmentX(Component.LEFT_ALIGNMENT);
                // Two columns of 250 fill the 500 width exactly, because statisticsPanel has no
                // left or right padding.
                leftSide.setPreferredSize(new Dimension(250, 98));

                // Solved count icon
                JLabel leftSideIcon = new JLabel();
                // A null image throws here and is caught below, so the footer stops after its
                // background is set.
                leftSideIcon.setIcon(IconUtil.createImageIcon(
                        Objects.requireNonNull(PluginImageUtil.getTaskSolvedAverageNumber())));  // todo: deal with null?
                leftSideIcon.setAlignmentX(Component.CENTER_ALIGNMENT);
                leftSideIcon.setBorder(JBUI.Borders.emptyBottom(8));

                // Solved count number
                JLabel leftSideNumber = new JLabel(Integer.toString(validationResult.userSolvedCount));
                leftSideNumber.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 18f));
                leftSideNumber.setForeground(PluginColorUtil.TASK_SOLVED_FONT_3);
                leftSideNumber.setAlignmentX(Component.CENTER_ALIGNMENT);

                // Solved count text
                JLabel leftSideText = new JLabel(localizer.getString("task.solved.count"));
                leftSideText.setFont(JBUI.Fonts.label().deriveFont(11f));
                leftSideText.setAlignmentX(Component.CENTER_ALIGNMENT);
                leftSideText.setForeground(PluginColorUtil.TASK_SOLVED_FONT_4);

                leftSide.add(leftSideIcon);
                leftSide.add(leftSideNumber);
                leftSide.add(leftSideText);
                // The right border line divides the two footer columns; the right column has none.
                leftSide.setBorder(JBUI.Borders.customLine(PluginColorUtil.TASK_SOLVED_BORDER_LINE, 0, 0, 0, 1));

                // "Average attempts" section panel (on the right)
                JPanel rightSide = new JPanel();
                rightSide.setBackground(PluginColorUtil.TASK_SOLVED_BG_2);
                BoxLayout rightBoxLayout = new BoxLayout(rightSide, BoxLayout.Y_AXIS);
                rightSide.setLayout(rightBoxLayout);
                rightSide.setAlignmentX(Component.LEFT_ALIGNMENT);
                rightSide.setPreferredSize(new Dimension(250, 98));

                // Average attempts icon
                JLabel rightSideIcon = new JLabel();
                // This icon comes from the same PluginImageUtil getter as the left column's icon.
                rightSideIcon.setIcon(IconUtil.createImageIcon(
                        Objects.requireNonNull(PluginImageUtil.getTaskSolvedAverageNumber())));  // todo: deal with null?
                rightSideIcon.setAlignmentX(Component.CENTER_ALIGNMENT);
                rightSideIcon.setBorder(JBUI.Borders.emptyBottom(8));

                // Average attempts number
                JLabel rightSideNumber = new JLabel(Double.toString(validationResult.averageAttempts));
                // The number label above uses Double.toString without rounding or formatting, so
                // 2.5 shows as 2.5 and 3 shows as 3.0.
                rightSideNumber.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 18f));
                rightSideNumber.setForeground(PluginColorUtil.TASK_SOLVED_FONT_3);
                rightSideNumber.setAlignmentX(Component.CENTER_ALIGNMENT);

                // Average attempts text
                JLabel rightSideText = new JLabel(localizer.getString("task.solved.attempts"));
                rightSideText.setFont(JBUI.Fonts.label().deriveFont(11f));
                rightSideText.setAlignmentX(Component.CENTER_ALIGNMENT);
                rightSideText.setForeground(PluginColorUtil.TASK_SOLVED_FONT_4);

                rightSide.add(rightSideIcon);
                rightSide.add(rightSideNumber);
                rightSide.add(rightSideText);

                // Add all sections in one panel
                statisticsPanel.add(leftSide, BorderLayout.WEST);
                // Only WEST and EAST are filled, so the two fixed-width columns meet in the middle
                // with nothing in CENTER.
                statisticsPanel.add(rightSide, BorderLayout.EAST);

                // The 98 height equals each column's preferred height, and the 16-pixel top border
                // separates the columns from the title.
                statisticsPanel.setPreferredSize(new Dimension(500, 98));
                statisticsPanel.setBorder(JBUI.Borders.emptyTop(16));
                // The footer's 166 height is the last part of the popup's 575 total.
                this.setPreferredSize(new Dimension(500, 166));

                // The footer uses the default FlowLayout; the 500-wide statistics panel cannot
                // share a line with the title, so it wraps underneath.
                this.add(titleLabel);
                this.add(statisticsPanel);
            } catch (Exception e) {
                // Footer errors are logged the same way as the other sections, and whatever was
                // added before the failure stays visible.
                LOG.log(Level.SEVERE, "Error while creating TaskSolved panel Footer", e);
            }
        }
    }
}
