/*
 * Shows a task's title, HTML condition and numbered requirement list as a vertical stack inside a
 * scroll pane, then replays a run result over that stack. The constructor registers the panel with
 * the repaint service and builds the content once. notifyTaskChanged and refresh tear the content
 * down and rebuild it through the same clearContent then createContent pair.
 * animateValidationResult works on a background thread and passes each UI change through
 * SwingUtilities.invokeAndWait. It lights up one requirement label at a time with a pause between
 * them, then either shows the failure banner with recommendations or hands the solved task to the
 * dispatcher. Two lists track the labels added to the panel, so later passes can reuse or remove
 * them by position.
 */
package com.homework.plugin.panel;

import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.client.dto.TaskValidationRequirementInfo;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginFontService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.task.Task;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.NullUtils;
import com.intellij.util.IconUtil;
import com.intellij.util.ResourceUtil;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SwingConditionPanel extends JPanel implements ConditionPanel, Scrollable {
    private final TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
    /**
     * Hidden until startLoadingAnimation is called; createContent sets its icon and adds it on
     * every rebuild.
     */
    private final JLabel loadingGif = new JLabel();
    /**
     * Both failure banners are built once, from field initializers, and survive rebuilds.
     * clearContent only detaches and hides them, and createContent adds them again below the
     * title.
     */
    private final JLabel validationFailedLabel = createValidationFailedLabel();
    private final JLabel compilationFailedLabel = createCompilationFailedLabel();
    private Task task;
    /**
     * Holds one label per requirement in display order, so entry i is matched to requirement i of
     * a run result. createContent empties and refills it.
     */
    private final List<JLabel> requirementLabels = new ArrayList<>();
    /**
     * Holds the recommendation heading and entries added after a failed run, so
     * clearRecommendations can remove just these components.
     */
    private final List<JLabel> recommendationLabels = new ArrayList<>();

    public SwingConditionPanel(Task task) {
        super();
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        // Registration happens before the content is built, so the repaint service holds this
        // panel even when the task is null and nothing is shown.
        repaintService.registerConditionPanel(this);
        this.task = task;
        createContent();
    }

    private void createContent() {
        // Leaves the panel empty when there is no task, no condition HTML or no requirements
        // array. An empty array still builds the title and the condition.
        if (task == null) return;
        if (task.getConditionHtml() == null || task.getRequirements() == null) return;
        try {
            PluginFontService fontService =
                    ApplicationManager.getApplication().getService(PluginFontService.class);
            // Children stack from the top with no vertical gap, in the order they are added below.
            setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0));
            setBackground(PluginColorUtil.CONDITION_BG);

            JTextPane title = new JTextPane();
            // The title is plain text, so an escaped "&lt;" is turned back into "<" for display.
            title.setText(task.getTitle().replaceAll("&lt;", "<"));
            title.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, fontService.getConditionTitleFontSize()));
            title.setBorder(JBUI.Borders.empty(4, 8));
            title.setForeground(PluginColorUtil.CONDITION_FONT_1);
            // Makes the pane use the font and foreground set on the component rather than the
            // document's defaults.
            title.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            title.setEditable(false);
            add(title);

            // The banners sit between the title and the condition, and stay hidden until a run
            // result makes one of them visible.
            add(validationFailedLabel);
            add(compilationFailedLabel);

            Image image = Toolkit.getDefaultToolkit().createImage(
                    ResourceUtil.getResource(getClass().getClassLoader(), "/icons", "loading.gif"));
            loadingGif.setIcon(new ImageIcon(image));
            loadingGif.setHorizontalAlignment(SwingConstants.CENTER);
            add(loadingGif);
            // The indicator is added now and hidden, so it keeps its place under the banners when
            // shown.
            loadingGif.setVisible(false);

            JTextPane condition = new JTextPane();
            condition.setContentType("text/html");
            condition.setText(wrapWithHtml(task.getConditionHtml()));
            condition.setFont(JBUI.Fonts.label().deriveFont(fontService.getConditionFontSize()));
            condition.setBorder(JBUI.Borders.empty(4, 8));
            condition.setForeground(PluginColorUtil.CONDITION_FONT_2);
            condition.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            condition.setEditable(false);
            add(condition);

            // Each rebuild creates new labels, so the old entries are dropped here; otherwise the
            // animation would reach detached labels by index.
            requirementLabels.clear();
            TaskValidationRequirementInfo[] requirements = task.getRequirements();
            // With zero requirements, no heading and no numbered labels are added, and no bottom
            // border is set.
            if (requirements.length > 0) {
                JLabel requirementsLabel = new JLabel();
                String requirementsText = ApplicationManager.getApplication()
                        .getService(LocalizationService.class)
                        .getString("task.requirements");
                requirementsLabel.setText(wrapWithHtml(requirementsText + ":"));
                requirementsLabel.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, fontService.getConditionFontSize()));
                requirementsLabel.setBorder(JBUI.Borders.empty(4, 8));
                requirementsLabel.setForeground(PluginColorUtil.CONDITION_FONT_2);
                add(requirementsLabel);
                for (int i = 0; i < requirements.length; i++) {
                    // Numbering is one-based: requirements[0] with description "Use a loop" is
                    // shown as "1. Use a loop".
                    JLabel requirementLabel = new JLabel(wrapWithHtml((i + 1) + ". " + requirements[i].description));
                    requirementLabel.setFont(JBUI.Fonts.label().deriveFont(fontService.getConditionFontSize()));
                    requirementLabel.setBorder(JBUI.Borders.empty(4, 8));
                    requirementLabel.setForeground(PluginColorUtil.CONDITION_FONT_2);
                    requirementLabel.setIconTextGap(9);
                    requirementLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
                    requirementLabel.setVerticalTextPosition(SwingConstants.CENTER);
                    add(requirementLabel);
                    requirementLabels.add(requirementLabel);
                }
                setBorder(JBUI.Borders.emptyBottom(8));
            }

        } catch (Exception e) {
            // A failure while building is logged, and the panel keeps whatever components were
            // added before it.
            LOG.log(Level.SEVERE, "Error while creating Condition Panel content.", e);
        }
    }

    private JLabel createValidationFailedLabel() {
        // setBackground is overridden so the banner keeps the failure color whatever value a
        // caller passes in.
        JLabel label = new JLabel() {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(PluginColorUtil.CONDITION_FAILED_BG);
            }
        };
        label.setBackground(PluginColorUtil.CONDITION_FAILED_BG);
        // The label must be opaque, or its background color would not be painted.
        label.setOpaque(true);
        label.setIcon(IconUtil.createImageIcon(PluginImageUtil.getValidationFailed()));
        String text = ApplicationManager.getApplication()
                .getService(LocalizationService.class)
                .getString("task.validation.failed");
        label.setText(wrapWithHtml(text));
        label.setIconTextGap(12);
        label.setForeground(PluginColorUtil.CONDITION_FAILED_FONT);
        label.setFont(JBUI.Fonts.label()
                .deriveFont(Font.BOLD, ApplicationManager.getApplication()
                        .getService(PluginFontService.class)
                        .getConditionFontSize()));
        label.setBorder(JBUI.Borders.empty(7, 12));
        label.setVisible(false);
        return label;
    }

    private JLabel createCompilationFailedLabel() {
        // Built the same way as the validation banner, differing only in its localized text.
        JLabel label = new JLabel() {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(PluginColorUtil.CONDITION_FAILED_BG);
            }
        };
        label.setBackground(PluginColorUtil.CONDITION_FAILED_BG);
        label.setOpaque(true);
        label.setIcon(IconUtil.createImageIcon(PluginImageUtil.getValidationFailed()));
        String text = ApplicationManager.getApplication()
                .getService(LocalizationService.class)
                .getString("task.compilation.failed");
        label.setText(wrapWithHtml(text));
        label.setIconTextGap(12);
        label.setForeground(PluginColorUtil.CONDITION_FAILED_FONT);
        label.setFont(JBUI.Fonts.label()
                .deriveFont(Font.BOLD, ApplicationManager.getApplication()
                        .getService(PluginFontService.class)
                        .getConditionFontSize()));
        label.setBorder(JBUI.Borders.empty(7, 12));
        label.setVisible(false);
        return label;
    }

    private void clearContent() {
        // Detaches every child, including the title, banners and loading indicator. The banners
        // are also hidden, so a rebuild starts with no failure showing.
        removeAll();
        validationFailedLabel.setVisible(false);
        compilationFailedLabel.setVisible(false);
    }

    @Override
    public void animateValidationResult(TaskRunResult taskRunResult) {
        // The work runs off the event thread so the 750 ms pauses do not freeze the UI. Each UI
        // step is handed back with invokeAndWait, which also keeps the steps in their written
        // order.
        Thread thread = new Thread(() -> {
            try {
            PluginFontService fontService = ApplicationManager.getApplication().getService(PluginFontService.class);
            // Hides both banners and removes the previous recommendations before the new result is
            // shown.
            SwingUtilities.invokeAndWait(() -> {
            validationFailedLabel.setVisible(false);
            compilationFailedLabel.setVisible(false);
            clearRecommendations();
            });
            // A failed compilation shows only its banner and returns: no requirement is
            // highlighted and the dispatcher is not told. A null compilation result goes on to
            // validation.
            if (taskRunResult.compilationResult != null && !taskRunResult.compilationResult.compilationStatus) {
                SwingUtilities.invokeAndWait(() -> compilationFailedLabel.setVisible(true));
                return;
            }
            boolean validationStatus =
                    taskRunResult.validationResult.validationStatus;
            TaskValidationRequirementInfo[] validationRequirements =
                    taskRunResult.validationResult.validationRequirements;
            for (int i = 0; i < validationRequirements.length; i++) {
                LOG.log(Level.WARNING, "" + (i + 1) + " " + validationRequirements[i].description);
                System.out.println((i + 1) + " " + validationRequirements[i].description);
            }
            List<String> recommendations = new ArrayList<>();
            // Fewer requirements than shown labels: rebuild the content
            SwingUtilities.invokeAndWait(() -> {
            // After a rebuild, the labels again match the task's own requirement list. Any extra
            // labels the result needs are created in the loop below.
            if (validationRequirements.length < requirementLabels.size()) {
                clearContent();
                createContent();
                repaint();
            }
            });
            for (int i = 0; i < validationRequirements.length; i++) {
                TaskValidationRequirementInfo validationRequirement = validationRequirements[i];
                final int index = i;
                // A one-element array lets the event-thread lambda pass the chosen label back to
                // this thread for the fade step.
                final JLabel[] shownLabel = new JLabel[1];
                SwingUtilities.invokeAndWait(() -> {
                // Labels missing at this index are created and appended, so a longer result
                // extends the list. For example, 3 labels and 5 requirements add labels 4 and 5.
                if (requirementLabels.size() <= index) {
                    JLabel requirementLabel =
                            new JLabel(wrapWithHtml((index + 1) + ". " + validationRequirement.description));
                    requirementLabel.setFont(JBUI.Fonts.label().deriveFont(fontService.getConditionFontSize()));
                    requirementLabel.setBorder(JBUI.Borders.empty(4, 8));
                    requirementLabel.setForeground(PluginColorUtil.CONDITION_FONT_2);
                    requirementLabel.setIconTextGap(9);
                    requirementLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
                    requirementLabel.setVerticalTextPosition(SwingConstants.CENTER);
                    add(requirementLabel);
                    requirementLabels.add(requirementLabel);
                    repaint();
                }

                JLabel requirementLabel = requirementLabels.get(index);
                // Every label gets the failure background while it is highlighted, whatever its
                // status; only the icon shows the outcome.
                requirementLabel.setBackground(PluginColorUtil.CONDITION_FAILED_BG);
                requirementLabel.setOpaque(true);

                if (validationRequirement.status == TaskValidationRequirementInfo.TaskValidationRequirementStatus.SUCCESS)
                {
                    requirementLabel.setIcon(
                            IconUtil.createImageIcon(PluginImageUtil.getValidationRequirementSuccess())
                    );
                } else {
                    requirementLabel.setIcon(
                            IconUtil.createImageIcon(PluginImageUtil.getValidationRequirementFailed())
                    );
                    // Recommendations are collected only from failed requirements whose
                    // recommendation and its description are both non-null.
                    if (NullUtils.notNull(validationRequirement.recommendation) && NullUtils.notNull(validationRequirement.recommendation.description)) {
                        recommendations.add(validationRequirement.recommendation.description);
                    }
                }
                shownLabel[0] = requirementLabel;
                });
                try {
                    // The highlight stays for 750 ms before the label turns transparent again, so
                    // 4 requirements take about 3 seconds in all.
                    Thread.sleep(750);
                    SwingUtilities.invokeAndWait(() -> {
                    shownLabel[0].setOpaque(false);
                    shownLabel[0].repaint();
                    });
                } catch (InterruptedException e) {
                    // An interrupt only prints the trace. The fade for this label is skipped, so
                    // it stays highlighted, and the loop moves on.
                    e.printStackTrace();
                }
            }
            // A failed validation shows the banner and any recommendations; a passed one forwards
            // the task to the dispatcher instead.
            if (!validationStatus) {
                SwingUtilities.invokeAndWait(() -> {
                validationFailedLabel.setVisible(true);
                // The heading and entries are added only when at least one recommendation was
                // collected, and they go at the end of the panel.
                if (recommendations.size() > 0) {
                    String text = ApplicationManager.getApplication()
                            .getService(LocalizationService.class)
                            .getString("task.recommendations");
                    JLabel recommendationTitle = new JLabel(wrapWithHtml(text + ":"));
                    recommendationTitle.setForeground(PluginColorUtil.CONDITION_FONT_1);
                    recommendationTitle.setBackground(PluginColorUtil.CONDITION_FAILED_BG);
                    recommendationTitle.setFont(
                            JBUI.Fonts.label().deriveFont(Font.BOLD, fontService.getConditionFontSize())
                    );
                    recommendationTitle.setOpaque(true);
                    recommendationTitle.setBorder(JBUI.Borders.empty(10 ,16));
                    add(recommendationTitle);
                    // The heading is tracked as well, so the next clearRecommendations removes it
                    // along with the entries.
                    recommendationLabels.add(recommendationTitle);
                    for (String recommendation : recommendations) {
                        JLabel recommendationLabel = new JLabel(wrapWithHtml(recommendation));
                        recommendationLabel.setForeground(PluginColorUtil.CONDITION_FONT_1);
                        recommendationLabel.setBackground(PluginColorUtil.CONDITION_FAILED_BG);
                        recommendationLabel.setOpaque(true);
                        recommendationLabel.setFont(
                                JBUI.Fonts.label().deriveFont(fontService.getConditionFontSize())
                        );
                        recommendationLabel.setBorder(JBUI.Borders.empty(5 ,8));
                        recommendationLabel.setIcon(IconUtil.createImageIcon(
                                PluginImageUtil.createDotImage(14, 14, PluginColorUtil.CONDITION_FONT_1, 4))
                        );
                        recommendationLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
                        recommendationLabel.setVerticalTextPosition(SwingConstants.TOP);
                        recommendationLabels.add(recommendationLabel);
                        add(recommendationLabel);
                    }
                }
                // Lays out the newly added labels so they appear without waiting for another
                // change.
                validate();
                });
            } else {
                // Scheduled through the application, which reads the task field when it runs, not
                // when the result arrived.
                ApplicationManager.getApplication().invokeLater(() ->
                        taskDispatcher.taskSolved(task, taskRunResult.validationResult));
            }
            } catch (Exception e) {
                // Any exception thrown along the way, including a failure inside invokeAndWait, is
                // logged, and the panel stays in whatever state it had reached.
                LOG.log(Level.SEVERE, "Error while animation Validation Result", e);
            }
        });
        thread.start();
    }

    private void clearRecommendations() {
        // Removes only the tracked recommendation components, then empties the list so the next
        // failure starts fresh.
        for (JLabel recommendationLabel: recommendationLabels) {
            remove(recommendationLabel);
        }
        recommendationLabels.clear();
        validate();
        repaint();
    }

    @Override
    public void startLoadingAnimation() {
        // Only changes visibility: the indicator already has its place in the layout under the
        // banners.
        loadingGif.setVisible(true);
        repaint();
    }

    @Override
    public void stopLoadingAnimation() {
        loadingGif.setVisible(false);
        repaint();
    }

    private String wrapWithHtml(String html) {
        // Opening and closing mark tags, attributes included, become i tags. The lazy .*? stops at
        // the first '>', so <mark class="x">a</mark> becomes <i>a</i>. The result is then wrapped
        // in an html document with a 20px line-height style.
        html = html.replaceAll("<mark.*?>", "<i>").replaceAll("</mark.*?>", "</i>");
        return "<html>" +
                "<head><style type=\"text/css\">" +
                "html {line-height: 20px}" +
                "</style>" +
                "</head>" +
                html +
                "</html>";
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The height is the sum of the children's preferred heights: children of 30, 24 and 60
        // give 114. With no children, orElse gives -1. The width is fixed at 550.
        Double height = Arrays.stream(getComponents()).map(
                component -> component.getPreferredSize().getHeight()
        ).reduce(Double::sum).orElse(-1.);
        return new Dimension(550, height.intValue());
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Unit and block scrolling both move 10 pixels, in either direction and orientation.
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width keeps the panel as wide as the viewport, so there is no
        // horizontal scrolling. Height is not tracked, so the content can scroll vertically.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    @Override
    public Task getTask() {
        return task;
    }

    @Override
    public void setTask(Task task) {
        // Only stores the task. Unlike notifyTaskChanged, the displayed content is not rebuilt.
        this.task = task;
    }

    @Override
    public void notifyTaskChanged(Task task) {
        // The task is stored first because createContent reads the field.
        setTask(task);
        clearContent();
        createContent();
        repaint();
    }

    @Override
    public void refresh() {
        // Banner visibility is saved first because clearContent hides both banners.
        boolean compilationFailedLabelVisible = compilationFailedLabel.isVisible();
        boolean validationFailedLabelVisible = validationFailedLabel.isVisible();
        clearContent();
        createContent();
        createValidationFailedLabel();
        createCompilationFailedLabel();
        // Restores the saved visibility on the same banner fields, which the rebuild has added
        // back to the panel.
        compilationFailedLabel.setVisible(compilationFailedLabelVisible);
        validationFailedLabel.setVisible(validationFailedLabelVisible);
        repaint();
    }
}
