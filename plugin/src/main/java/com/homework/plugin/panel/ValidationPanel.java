/*
 * Builds a Swing panel that shows the result of a task validation run: a pass, timeout or fail
 * icon, a summary text, a caption, and one row per validation requirement. The constructor reads
 * the result from the static field taskValidationResult, so that field must be set before the
 * panel is created. The constructor stacks these parts vertically and then attaches the given key
 * and mouse listeners to the panel and its direct children. When the result passed, building the
 * summary also looks up the project's last task key, fetches that task over REST and reports its
 * completion through GAService, logging any exception instead of propagating it.
 */
package com.homework.plugin.panel;

import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.client.dto.PremiumRequired;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.client.dto.TaskRunResult.TaskJobResult.TaskJobResultStatus;
import com.homework.plugin.client.dto.TaskValidationRequirementInfo.TaskValidationRequirementRecommendationInfo;
import com.homework.plugin.client.dto.TaskValidationRequirementInfo;
import com.homework.plugin.client.dto.TaskValidationRequirementInfo.TaskValidationRequirementStatus;
import com.homework.plugin.client.dto.TaskRunResult.TaskValidationResult;
import com.homework.plugin.service.GAService;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationPanel extends JPanel {

    private final static Logger logger = LoggerFactory.getLogger(ValidationPanel.class);
    /**
     * Shared static input read by every new instance; when it is null the constructor builds
     * nothing.
     */
    public static TaskValidationResult taskValidationResult;

    public ValidationPanel(KeyAdapter keyAdapter, MouseAdapter mouseAdapter) {
        super();

        // Returning here leaves the default JPanel layout, no children and no listeners, so
        // callers get an empty panel rather than an exception.
        if (taskValidationResult == null) {
            return;
        }

        setAutoscrolls(true);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Order of adding fixes the vertical order under the Y_AXIS BoxLayout: icon, summary,
        // caption, spacer, then requirement rows.
        JPanel topIconResultPanel = getTopResultIconPanel(taskValidationResult);
        add(topIconResultPanel);

        JPanel topGeneralResultPanel = getTopGeneralResultPanel(taskValidationResult);
        add(topGeneralResultPanel);

        JPanel captionPanel = getCaptionPanel();
        add(captionPanel);

        add(Box.createVerticalStrut(10));

        // Each requirement row is followed by a 10 pixel strut; an empty list leaves only the
        // header parts.
        for (TaskValidationRequirementInfo requirementInfo : taskValidationResult.validationRequirements) {
            add(getValidationRequirementPanel(requirementInfo));
            add(Box.createVerticalStrut(10));
        }

        // getComponents returns only direct children, so the listeners reach the row panels,
        // header panels and struts, but not the labels and text areas nested inside them.
        for (Component component : getComponents()) {
            if (keyAdapter != null) {
                component.addKeyListener(keyAdapter);
            }
            if (mouseAdapter != null) {
                component.addMouseListener(mouseAdapter);
            }
        }

        if (keyAdapter != null) {
            addKeyListener(keyAdapter);
        }
        if (mouseAdapter != null) {
            addMouseListener(mouseAdapter);
        }
    }

    /**
     * Lays out one row as a 78 pixel coloured strip holding the status icon, beside a 722 pixel
     * column with an optional premium banner, the description and an optional recommendation; 78
     * plus 722 gives the 800 pixel width used by the other parts, and the row takes its height
     * from the right column.
     */
    private JPanel getValidationRequirementPanel(TaskValidationRequirementInfo requirementInfo) {
        JPanel validationRequirementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
        // Same colour as the caption underline built in getCaptionPanel.
        leftPanel.setBackground(new Color(3629182));

        rightPanel.setBackground(getBackground().darker());
        rightPanel.setPreferredSize(new Dimension(722, 78));

        validationRequirementPanel.setBackground(getBackground().darker());

        JTextArea requirementTextArea = getRequirementTextArea(requirementInfo.description);
        JLabel requirementLabel = getRequirementLabel(requirementInfo);

        leftPanel.add(requirementLabel);

        // The banner appears for any premiumRequired value other than null or UNKNOWN.
        if (requirementInfo.premiumRequired != null && requirementInfo.premiumRequired != PremiumRequired.UNKNOWN) {
            rightPanel.add(getPremiumRequiredPanel());
        }

        rightPanel.add(requirementTextArea);

        // A recommendation is shown only for requirements that did not succeed and whose
        // recommendation has a description or a premium flag; the 15 pixel top border then
        // separates it from the description text.
        if (requirementInfo.status != TaskValidationRequirementStatus.SUCCESS && requirementInfo.recommendation != null
                && (requirementInfo.recommendation.description != null ||
                requirementInfo.recommendation.premiumRequired != null)) {
            requirementTextArea.setBorder(BorderFactory.createMatteBorder(15, 10, 0, 10, getBackground().darker()));
            JPanel recommendationPanel = getRecommendationPanel(requirementInfo.recommendation);
            rightPanel.add(recommendationPanel);
        }

        // Must run after every child has been added, because the heights read below come from the
        // right column's preferred size.
        PluginUtil.fitComponentHeightToInnerComponents(rightPanel);

        // Copying the Dimension keeps the width change from altering the right panel's own
        // preferred size; only its height is reused for the left strip.
        Dimension leftPanelSize = new Dimension(rightPanel.getPreferredSize());
        leftPanelSize.width = 78;
        leftPanel.setPreferredSize(leftPanelSize);

        validationRequirementPanel.add(leftPanel);
        validationRequirementPanel.add(rightPanel);

        // Pinning preferred, minimum and maximum to one size stops BoxLayout from stretching or
        // shrinking the row inside the outer panel.
        Dimension validationPanelSize = new Dimension(800, rightPanel.getPreferredSize().height);
        validationRequirementPanel.setPreferredSize(validationPanelSize);
        validationRequirementPanel.setMaximumSize(validationPanelSize);
        validationRequirementPanel.setMinimumSize(validationPanelSize);
        return validationRequirementPanel;
    }

    /**
     * Builds a fixed 712 by 20 banner whose HTML text comes from the message bundle, on the same
     * darkened background as the rest of the row.
     */
    private JPanel getPremiumRequiredPanel() {
        JPanel premiumRequiredPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        premiumRequiredPanel.setPreferredSize(new Dimension(712, 20));

        JTextPane premiumTextPane = new JTextPane();
        premiumRequiredPanel.setBackground(getBackground().darker());

        premiumTextPane.setBackground(getBackground().darker());
        premiumTextPane.setContentType("text/html"); // NON-NLS
        premiumTextPane.setEditable(false);
        premiumTextPane.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
        premiumTextPane.setText(Configuration.getMessages().getString("premium.required.html"));

        premiumRequiredPanel.add(premiumTextPane);

        return premiumRequiredPanel;
    }

    /**
     * Builds the mentor block: an icon label followed by a titled, bordered text pane whose height
     * grows with the length of the description.
     */
    private JPanel getRecommendationPanel(TaskValidationRequirementRecommendationInfo recommendation) {
        JPanel recommendationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        JLabel teacherLabel = new JLabel(new ImageIcon(this.getClass().getResource(
                "/icons/teachers/dark_grand_master.png")));

        recommendationPanel.add(teacherLabel);
        recommendationPanel.setBackground(getBackground().darker());

        JTextPane recommendationTextPane = new JTextPane();

        // For PREMIUM_PRO the real text is replaced by an HTML notice, and the description field
        // is overwritten so the height estimate below measures the replacement text; this also
        // changes the recommendation object held in the shared static result.
        if (recommendation.premiumRequired == PremiumRequired.PREMIUM_PRO) {
            recommendationTextPane.setContentType("text/html"); // NON-NLS
            recommendationTextPane.setText(Configuration.getMessages().getString(
                    "validation.recommendation.hidden.html"));
            recommendation.description = Configuration.getMessages().getString(
                    "validation.recommendation.hidden.description");
        } else {
            // Non-premium text is set as plain text, since the content type is left at its default
            // here.
            recommendationTextPane.setText(recommendation.description);
        }

        recommendationTextPane.setMargin(JBUI.insets(15));
        recommendationTextPane.setEditable(false);
        recommendationTextPane.setBackground(recommendationPanel.getBackground());
        recommendationTextPane.setFont(new Font(Font.SANS_SERIF, Font.ITALIC, 14));

        Border titledBorder = new TitledBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, getBackground().darker()),
                Configuration.getMessages().getString("validation.recommendation.mentor"),
                TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, null, Color.yellow);

        Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 10, 5);

        recommendationTextPane.setBorder(BorderFactory.createCompoundBorder(titledBorder, emptyBorder));

        // Estimates extra wrapped lines as one per 76 characters: a 200 character description
        // gives 200 / 76 = 2 lines, so the pane grows by 40 pixels.
        int additionalLinesCount = 0;

        if (recommendation.description != null) {
            additionalLinesCount += recommendation.description.length() / 76;
        }

        int heightIncrement = additionalLinesCount * 20;
        Dimension recommendationTextAreaSize = recommendationTextPane.getPreferredSize();
        // Width is forced to 620 while only the height keeps the measured value plus the
        // increment.
        recommendationTextAreaSize.width = 620;
        recommendationTextAreaSize.height += heightIncrement;
        recommendationTextPane.setPreferredSize(recommendationTextAreaSize);

        JPanel recommendationWrapper = new JPanel();
        recommendationWrapper.add(recommendationTextPane);
        recommendationWrapper.setBackground(getBackground().darker());

        // The wrapper is kept 20 pixels wider than the 620 pixel text pane so the pane fits inside
        // it.
        Dimension labelSize = recommendationWrapper.getPreferredSize();
        labelSize.width = 640;
        recommendationWrapper.setPreferredSize(labelSize);

        recommendationPanel.add(recommendationWrapper);

        // Reading and setting back the current preferred size pins it, so it no longer tracks
        // changes in its children.
        Dimension recommendationPanelSize = recommendationPanel.getPreferredSize();
        recommendationPanel.setPreferredSize(recommendationPanelSize);

        return recommendationPanel;
    }

    /**
     * Sizes a wrapping text area by hand from font metrics so the row height can be known before
     * layout.
     */
    private JTextArea getRequirementTextArea(String description) {
        JTextArea requirementTextArea = new JTextArea(description);
        requirementTextArea.setEditable(false);
        requirementTextArea.setLineWrap(true);
        requirementTextArea.setWrapStyleWord(true);
        requirementTextArea.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        requirementTextArea.setBackground(getBackground().darker());
        // The matte border uses the area's own background colour, so it acts as 10 pixels of
        // padding on each side.
        requirementTextArea.setBorder(BorderFactory.createMatteBorder(10, 10, 10, 10,
                requirementTextArea.getBackground()));

        FontMetrics metrics = getFontMetrics(requirementTextArea.getFont());
        // The width of 'm' serves as the column width; if it is 10 pixels, 700 / 10 gives 70
        // columns.
        int columnWidth = metrics.charWidth('m');
        int columnsCount = 700 / columnWidth; //better to use smth like rectangle.getWidth() but it works..
        requirementTextArea.setColumns(columnsCount);

        // String.split drops trailing empty strings, so blank lines at the end of the description
        // add no rows.
        String[] lines = description.split("\n");
        int linesCount = 1;

        for (int i = 0; i < lines.length; i++) {
            linesCount++; //we leave additional line
            linesCount += metrics.stringWidth(lines[i]) / (columnsCount * columnWidth);
        }

        requirementTextArea.setRows(linesCount);

        return requirementTextArea;
    }

    /**
     * Chooses the header icon: pass when validationStatus is TRUE, otherwise timeout when the job
     * status is TIMEOUT, otherwise fail.
     */
    private JPanel getTopResultIconPanel(TaskValidationResult taskValidationResult) {
        // A null status shows an error notification and logs a warning, then falls through to the
        // timeout or fail icon because Boolean.TRUE.equals(null) is false.
        if (taskValidationResult.validationStatus == null) {
            String message = Configuration.getMessages().getString("validation.status.unknown");
            logger.warn(Configuration.getLogMessages().getString("log.validation.status.unknown"));

            NotificationCenter.showErrorMessage(message + Configuration.getMessages().getString(
                            "validation.error.repeat"),
                    Configuration.getMessages().getString("error.title"));
        }

        JPanel resultLabelPanelWrapper = new JPanel();
        // This 800 by 80 size is replaced below by the icon's height at 800 pixels wide.
        resultLabelPanelWrapper.setPreferredSize(new Dimension(800, 80));

        JLabel resultLabel;

        // Boolean.TRUE.equals treats both null and FALSE as not passed.
        if (Boolean.TRUE.equals(taskValidationResult.validationStatus)) {
            resultLabel = new JLabel(new ImageIcon(this.getClass().getResource(
                    Configuration.getProperties().getString("homework.task.pass.icon"))
            ));
        } else {
            if (taskValidationResult.status == TaskJobResultStatus.TIMEOUT) {
                resultLabel = new JLabel(new ImageIcon(this.getClass().getResource(
                        Configuration.getProperties().getString("homework.task.timeout.icon"))
                ));
            } else {
                resultLabel = new JLabel(new ImageIcon(this.getClass().getResource(
                        Configuration.getProperties().getString("homework.task.fail.icon"))
                ));
            }
        }

        // Preferred, minimum and maximum are all set to the icon's height at 800 wide so BoxLayout
        // cannot resize the header.
        Dimension resultLabelSize = resultLabel.getPreferredSize();
        resultLabelSize.width = 800;
        resultLabelPanelWrapper.setPreferredSize(resultLabelSize);
        resultLabelPanelWrapper.setMaximumSize(resultLabelSize);
        resultLabelPanelWrapper.setMinimumSize(resultLabelSize);

        resultLabelPanelWrapper.add(resultLabel);

        return resultLabelPanelWrapper;
    }

    /**
     * Builds the centred summary: on success an HTML message assembled from bundle parts and
     * result numbers, on timeout or failure a fixed message from the bundle.
     */
    private JPanel getTopGeneralResultPanel(TaskValidationResult taskValidationResult) {
        JPanel topValidationPanel = new JPanel();
        JTextPane validationTextPane = new JTextPane();
        validationTextPane.setContentType("text/html"); // NON-NLS
        validationTextPane.setEditable(false);
        validationTextPane.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));

        // The resource URL is turned into a string so it can be embedded in the HTML text of the
        // reward message.
        String darkMatterIconLocation = this.getClass().getResource(
                Configuration.getProperties().getString("homework.dark.matter.icon")).toString();

        if (Boolean.TRUE.equals(taskValidationResult.validationStatus)) {
            StringBuilder topPanelTextBuilder = new StringBuilder();
            topPanelTextBuilder.append(Configuration.getMessages().getString("validation.general.result.part1"))
                    .append(Configuration.getMessages().getString("validation.general.result.part2"))
                    .append(taskValidationResult.youBetterThen)
                    .append(Configuration.getMessages().getString("validation.general.result.part3"))
                    .append(Configuration.getMessages().getString("validation.general.result.part4"))
                    .append(taskValidationResult.yourAttempts)
                    .append(Configuration.getMessages().getString("validation.general.result.part5"))
                    .append(taskValidationResult.averageAttempts)
                    .append(Configuration.getMessages().getString("validation.general.result.part6"))
                    .append(taskValidationResult.userSolvedCount)
                    .append(Configuration.getMessages().getString("validation.general.result.part7"));

            // A null reward selects the part without a reward; otherwise the icon URL and reward
            // amount are inserted between the reward parts.
            if (taskValidationResult.rewardDarkMatter == null) {
                topPanelTextBuilder.append(Configuration.getMessages().getString("validation.general.result.part8"));
            } else {
                topPanelTextBuilder.append(Configuration.getMessages().getString("validation.general.result.part9"))
                        .append(darkMatterIconLocation)
                        .append(Configuration.getMessages().getString("validation.general.result.part10"))
                        .append(taskValidationResult.rewardDarkMatter)
                        .append(Configuration.getMessages().getString("validation.general.result.part11"));
            }

            validationTextPane.setText(topPanelTextBuilder.toString());
            // Reporting is wrapped so that any failure in the project lookup, the REST call or the
            // report only logs the exception class and the panel is still built.
            try {
                Project project = PluginUtil.getPluginProject();

                if (project != null) {
                    String taskKey = PluginUtil.getUserPropertyFromProjectByKey(
                            Configuration.getProperties().getString("homework.plugin.last.task.key"), project);

                    if (taskKey != null) {
                        // The task is fetched here, while the panel is being built, only to obtain
                        // its quest level and lesson for the report.
                        TaskInfo taskInfo = RestApiClientFactory.CLIENT.getTask(taskKey);
                        GAService gaService = GAService.get(project);

                        if (taskInfo != null && gaService != null) {
                            gaService.reportCompleteTask(project, String.valueOf(taskInfo.quest.level),
                                    String.valueOf(taskInfo.quest.lesson), taskKey);
                        }
                    }
                }
            } catch (Exception e) {
                logger.error(Configuration.getLogMessages().getString("log.error.ga.send.task.completed") + " : " +
                        e.getClass().getName());
            }
        } else if (taskValidationResult.status == TaskJobResultStatus.TIMEOUT) {
            validationTextPane.setText(Configuration.getMessages().getString("validation.error.timeout"));
        } else {
            validationTextPane.setText(Configuration.getMessages().getString("validation.error.denied"));
        }

        // Centre alignment is applied after setText so it spans the whole text that was just set.
        StyledDocument doc = validationTextPane.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), center, false);

        topValidationPanel.add(validationTextPane);

        // Width is forced to 800 while the height stays as computed from the text pane, then
        // pinned as both maximum and minimum.
        Dimension panelSize = topValidationPanel.getPreferredSize();
        panelSize.width = 800;
        topValidationPanel.setPreferredSize(panelSize);
        topValidationPanel.add(validationTextPane);
        topValidationPanel.setMaximumSize(topValidationPanel.getPreferredSize());
        topValidationPanel.setMinimumSize(topValidationPanel.getPreferredSize());

        // Under themes other than Darcula the pane takes the panel background so it blends with
        // the surrounding panel.
        if(!UIUtil.isUnderDarcula()) {
            validationTextPane.setBackground(UIUtil.getPanelBackground());
        }

        return topValidationPanel;
    }

    /**
     * Builds a fixed 800 by 40 caption with a 3 pixel underline in the colour of the requirement
     * strips.
     */
    private JPanel getCaptionPanel() {
        JLabel validationResultLabel = new JLabel();

        validationResultLabel.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
        validationResultLabel.setPreferredSize(new Dimension(800, 30));
        validationResultLabel.setMaximumSize(validationResultLabel.getPreferredSize());
        validationResultLabel.setMinimumSize(validationResultLabel.getPreferredSize());
        validationResultLabel.setText(Configuration.getMessages().getString("validation.detailed.information.title"));

        JPanel captionPanel = new JPanel();

        captionPanel.setPreferredSize(new Dimension(800, 40));
        captionPanel.add(validationResultLabel);
        captionPanel.setBorder(BorderFactory.createMatteBorder(0,
                0, 3, 0, new Color(3629182)));
        captionPanel.setMaximumSize(captionPanel.getPreferredSize());
        captionPanel.setMinimumSize(captionPanel.getPreferredSize());

        return captionPanel;
    }

    /**
     * Picks the status icon in priority order: UNKNOWN status first, then any non-null
     * premiumRequired (including UNKNOWN), then SUCCESS, else the cancel icon; a successful
     * requirement with a premium flag therefore shows the premium icon.
     */
    private JLabel getRequirementLabel(TaskValidationRequirementInfo requirementInfo) {
        JLabel requirementLabel;
        if (requirementInfo.status == TaskValidationRequirementStatus.UNKNOWN) {
            requirementLabel = new JLabel(new ImageIcon(this.getClass().getResource(
                    Configuration.getProperties().getString("homework.question.icon"))
            ));
        } else if (requirementInfo.premiumRequired != null) {
            requirementLabel = new JLabel(new ImageIcon(this.getClass().getResource(
                    Configuration.getProperties().getString("homework.premium.required.icon"))
            ));
        } else if (requirementInfo.status == TaskValidationRequirementStatus.SUCCESS) {
            requirementLabel = new JLabel(new ImageIcon(this.getClass().getResource(
                    Configuration.getProperties().getString("homework.checkmark.icon"))
            ));
        } else {
            requirementLabel = new JLabel(new ImageIcon(this.getClass().getResource(
                    Configuration.getProperties().getString("homework.cancel.icon"))
            ));
        }
        return requirementLabel;
    }
}
