/*
 * Builds the scrollable body of a task preview from a task's condition info: one label for the
 * condition HTML and, when the task has requirements, a bold heading followed by one numbered
 * label per requirement. Every label's text goes through wrapWithHtml so that Swing renders it as
 * HTML with a shared line height. The Scrollable overrides let a JBScrollPane fix the width to its
 * viewport and scroll only vertically.
 */
package com.homework.plugin.popup.condition;

import com.homework.plugin.client.dto.TaskConditionInfo;
import com.homework.plugin.client.dto.TaskValidationRequirementInfo;
import com.homework.plugin.service.LocalizationService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;

import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_BG_1;
import static com.homework.plugin.ui.PluginColorUtil.TASK_PREVIEW_FONT_3;

public class ConditionComponent extends JPanel implements Scrollable {

    public ConditionComponent(TaskConditionInfo taskConditionInfo) {
        var boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
        setLayout(boxLayout);
        JLabel condition = new JLabel(wrapWithHtml(taskConditionInfo.conditionHtml));
        condition.setFont(JBUI.Fonts.label().deriveFont(13f));
        condition.setBorder(JBUI.Borders.empty(4, 24));
        condition.setForeground(TASK_PREVIEW_FONT_3);
        add(condition);
        // Requirement labels and the extra styling are added only when the array has entries; an
        // empty array leaves a panel holding just the condition label.
        TaskValidationRequirementInfo[] requirements = taskConditionInfo.requirements;
        if (requirements.length > 0) {
            JLabel requirementsLabel = new JLabel();
            String text = ApplicationManager.getApplication().getService(LocalizationService.class).getString("task.requirements");
            requirementsLabel.setText(wrapWithHtml(text + ":"));
            requirementsLabel.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 13f));
            requirementsLabel.setBorder(JBUI.Borders.empty(4, 24));
            requirementsLabel.setForeground(TASK_PREVIEW_FONT_3);
            add(requirementsLabel);
            for (int i = 0; i < requirements.length; i++) {
                // Numbering is 1-based, so the requirement at index 0 shows as "1. " followed by
                // its description.
                JLabel requirementLabel = new JLabel(wrapWithHtml((i + 1) + ". " + requirements[i].description));
                requirementLabel.setFont(JBUI.Fonts.label().deriveFont(13f));
                requirementLabel.setBorder(JBUI.Borders.empty(4, 24));
                requirementLabel.setForeground(TASK_PREVIEW_FONT_3);
                add(requirementLabel);
            }
            setBorder(JBUI.Borders.emptyBottom(24));
            setBackground(TASK_PREVIEW_BG_1);
        }
    }

    /**
     * The leading html tag makes JLabel use Swing's HTML renderer; the text passed in is inserted
     * unchanged between the head and the closing tag.
     */
    private String wrapWithHtml(String html) {
        return "<html><head><style type=\"text/css\">html {line-height: 20px}</style></head>" + html + "</html>";
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // Sum of the children's preferred heights, -1 when there are no children
        Double height = Arrays.stream(getComponents()).map(value -> value.getPreferredSize().getHeight()).reduce(Double::sum).orElse(-1D);
        // Height example: three children of 28, 28 and 40 px give 96, so the viewport asks for 550
        // by 96.
        return new Dimension(550, height.intValue());
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width sizes the panel to the scroll pane's width, so long HTML
        // lines wrap instead of needing a horizontal scrollbar.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Not tracking the height lets the panel grow taller than the viewport, which produces the
        // vertical scrolling.
        return false;
    }
}
