/*
 * Builds a fixed-size Swing card that summarizes one task: teacher picture, title and quest line,
 * difficulty icon, description, reward, status badge, task-type icon and premium tag. The
 * constructor calls one builder method per piece, and each builder returns its own sub-panel. The
 * sub-panels are added in a fixed order to a left-aligned FlowLayout with no gaps, which wraps
 * them into rows by their preferred widths. Every builder reads the card's already darkened
 * background through getBackground(). After everything is added, a single
 * TaskInfoSelectorMouseListener is attached to every component in the tree, so a click anywhere on
 * the card reaches it.
 */
package com.homework.plugin.panel;

import com.homework.plugin.Configuration;
import com.homework.plugin.TaskInfoSelectorMouseListener;
import com.homework.plugin.task.Complexity;
import com.homework.plugin.client.dto.PremiumRequired;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.task.TaskStatus;
import com.homework.plugin.task.ContentTaskType;
import com.homework.plugin.task.Teacher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskInfoPanel extends JPanel {

    /**
     * Used only when the difficulty icon cannot be loaded or scaled.
     */
    private static final Logger logger = LoggerFactory.getLogger(TaskInfoPanel.class);
    /**
     * Holds the same object passed to the constructor, so getTaskInfo can hand it back.
     */
    private final TaskInfo taskInfo;

    /**
     * The teacher, status and type values are switched on, so they must be non-null, or the switch
     * throws NullPointerException. The description goes through convertStringToHtml, so it must be
     * non-null as well.
     */
    public TaskInfoPanel(final TaskInfo taskInfo, final Project project, final DialogWrapper wrapper) {
        this.taskInfo = taskInfo;
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
        // The 5-pixel left border leaves 300 of the 305 pixels for FlowLayout rows. The 295-wide
        // description panel therefore cannot share a row with the 60-wide reward panel that
        // follows it.
        setPreferredSize(new Dimension(305, 295));
        // Darkening must happen before any builder runs, because each builder copies
        // getBackground() into its sub-panel. Moving this line later would leave the children in
        // the original, lighter color.
        setBackground(getBackground().darker());

        JPanel teacherImagePanel = getTeacherImagePanel(taskInfo.teacher);
        JPanel titleInfoPanel = getTitleInfoPanel(taskInfo);
        JPanel complexityPanel = getComplexityPanel(taskInfo.complexity);
        JPanel descriptionPanel = getDescriptionPanel(taskInfo.description);
        JPanel darkMatterPanel = getDarkMatterPanel(taskInfo.reward);
        JPanel statusPanel = getStatusPanel(taskInfo.userStatus);
        JPanel taskTypePanel = getTaskTypePanel(taskInfo.type);
        JPanel emptyPanel = getEmptyPanel();
        JPanel premiumPanel = getPremiumPanel(taskInfo.premiumRequired);

        // The add order decides the layout: FlowLayout fills each row left to right and wraps when
        // the next preferred width no longer fits.
        add(teacherImagePanel);
        add(titleInfoPanel);
        add(complexityPanel);
        add(descriptionPanel);
        add(darkMatterPanel);
        add(statusPanel);
        add(taskTypePanel);
        add(emptyPanel);
        add(premiumPanel);

        // Runs last so that the recursion sees every child added above. Anything added after this
        // call would not react to clicks.
        setMouseListenerRecursively(this, new TaskInfoSelectorMouseListener(project, wrapper));

    }

    /**
     * A 120x5 spacer sitting before the 125-wide premium panel. Together they take 245 of the 300
     * usable pixels, which pushes the premium tag to the right of its row.
     */
    private JPanel getEmptyPanel() {
        JPanel emptyPanel = new JPanel();
        emptyPanel.setPreferredSize(new Dimension(120, 5));
        emptyPanel.setBackground(getBackground());
        return emptyPanel;
    }

    /**
     * Any value other than PREMIUM or PREMIUM_PRO, including null, leaves the label empty, but the
     * 125x20 slot is still reserved so the layout does not shift.
     */
    private JPanel getPremiumPanel(PremiumRequired premiumRequired) {
        JPanel premiumPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        premiumPanel.setBackground(getBackground());
        premiumPanel.setPreferredSize(new Dimension(125, 20));
        JLabel premiumLabel = new JLabel();
        premiumLabel.setForeground(new Color(16216580));
        premiumLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
        if (premiumRequired == PremiumRequired.PREMIUM) {
            premiumLabel.setText(Configuration.getMessages().getString("premium.spaced"));
        } else if (premiumRequired == PremiumRequired.PREMIUM_PRO) {
            premiumLabel.setText(Configuration.getMessages().getString("premium.pro.spaced"));
        }
        premiumPanel.add(premiumLabel);
        return premiumPanel;
    }

    /**
     * A null or UNKNOWN difficulty gets a 0x0 panel, so FlowLayout gives it no room instead of
     * leaving a blank gap.
     */
    private JPanel getComplexityPanel(Complexity complexity) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        panel.setBackground(getBackground());
        if (complexity == null || Complexity.UNKNOWN == complexity) {
            panel.setPreferredSize(new Dimension(0, 0));
        } else {
            try {
                ImageIcon imageIcon;
                switch (complexity) {
                    case EASY:
                        imageIcon = new ImageIcon(getClass().getResource("/icons/taskDifficulty/Easy.png"));
                        break;
                    case MEDIUM:
                        imageIcon = new ImageIcon(getClass().getResource("/icons/taskDifficulty/Medium.png"));
                        break;
                    case HARD:
                        imageIcon = new ImageIcon(getClass().getResource("/icons/taskDifficulty/Hard.png"));
                        break;
                    // Covers every difficulty constant other than EASY, MEDIUM and HARD.
                    default:
                        imageIcon = new ImageIcon(getClass().getResource("/icons/taskDifficulty/Future.png"));
                        break;
                }
                // Icons are normalized to 52x52. A 64x64 file, for example, is shrunk with area
                // averaging, while a file that is already 52x52 is used as loaded.
                if (imageIcon.getIconHeight() != 52 || imageIcon.getIconWidth() != 52) {
                    Image img = imageIcon.getImage();
                    Image newimg = img.getScaledInstance(52, 52, java.awt.Image.SCALE_AREA_AVERAGING);
                    imageIcon = new ImageIcon(newimg);
                }
                JLabel complexityLabel = new JLabel(imageIcon);
                // 52 wide to match the icon, and 105 tall so it reaches down beside the title
                // block.
                panel.setPreferredSize(new Dimension(52, 105));
                panel.add(complexityLabel);
            } catch (Exception e) {
                logger.error(Configuration.getLogMessages().getString("log.task.info.error.download.complexity"), e);
                panel.setPreferredSize(new Dimension(0, 0));
            }
        }
        return panel;
    }


    /**
     * Attaches the listener once to each component. A JPanel with children gets it through its own
     * recursive call, and a non-panel or an empty JPanel gets it from the loop in its parent.
     * Swing delivers mouse events to the deepest component that has a mouse listener, so covering
     * leaves as well as panels makes clicks on labels and text panes count too.
     */
    private void setMouseListenerRecursively(JPanel jPanel, TaskInfoSelectorMouseListener taskInfoMouseListener) {
        // An empty panel returns here without the listener. The parent's loop below then adds it,
        // so the panel is not skipped and does not get the listener twice.
        if (jPanel == null || jPanel.getComponents().length == 0) {
            return;
        }
        jPanel.addMouseListener(taskInfoMouseListener);
        for (Component component : jPanel.getComponents()) {
            if (component instanceof JPanel) {
                setMouseListenerRecursively((JPanel) component, taskInfoMouseListener);
            }
            // Skips non-empty panels, because the recursive call just above already gave them the
            // listener. Adding it here as well would fire the listener twice per click.
            if (!(component instanceof JPanel) || ((JPanel) component).getComponentCount() == 0) {
                component.addMouseListener(taskInfoMouseListener);
            }
        }
    }

    private JPanel getTeacherImagePanel(Teacher teacher) {
        JPanel teacherImagePanel = new JPanel();
        teacherImagePanel.setBackground(getBackground());

        // Loaded before the switch as the fallback, so any teacher constant not listed below keeps
        // this picture.
        ImageIcon teacherIcon = new ImageIcon(getClass().getResource("/icons/teachers/kim.png"));
        // Switching on a null teacher throws NullPointerException before any icon is chosen.
        switch (teacher) {
            case ZOIDBERG:
                teacherIcon = new ImageIcon(getClass().getResource("/icons/teachers/zoidberg.png"));
                break;
            case BENDER:
                teacherIcon = new ImageIcon(getClass().getResource("/icons/teachers/diego.png"));
                break;
            case PROFESSOR:
                teacherIcon = new ImageIcon(getClass().getResource("/icons/teachers/professor.png"));
                break;
            case HERMES:
                teacherIcon = new ImageIcon(getClass().getResource("/icons/teachers/risha.png"));
                break;
            case LEELA:
                teacherIcon = new ImageIcon(getClass().getResource("/icons/teachers/elly.png"));
                break;
            case FRY:
                teacherIcon = new ImageIcon(getClass().getResource("/icons/teachers/julio.png"));
                break;
            case EMY:
                teacherIcon = new ImageIcon(getClass().getResource("/icons/teachers/kim.png"));
                break;
            case ZAPP:
                teacherIcon = new ImageIcon(getClass().getResource("/icons/teachers/zapp.png"));
                break;
            default:
                break;
        }

        teacherImagePanel.add(new JLabel(teacherIcon));
        return teacherImagePanel;
    }

    private JPanel getTitleInfoPanel(TaskInfo taskInfo) {
        JPanel titleInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titleInfoPanel.setBackground(getBackground());
        // 182 pixels wide, so it fits on the same row as the teacher picture, provided that
        // picture is narrow enough.
        titleInfoPanel.setPreferredSize(new Dimension(182, 80));

        JTextPane titleTextPane = new JTextPane();
        titleTextPane.setBackground(getBackground());
        Color brighter = getForeground().brighter();
        // Turns the brightened foreground into a CSS color for the HTML templates.
        // Color.brighter() divides each channel by 0.7 and caps it at 255, so a foreground of
        // (100,100,100) becomes "rgb(142,142,142)".
        String color = String.format("rgb(%d,%d,%d)", brighter.getRed(), brighter.getGreen(), brighter.getBlue());

        titleTextPane.setPreferredSize(new Dimension(182, 40));
        titleTextPane.setEditable(false);
        titleTextPane.setContentType("text/html");
        // The message template receives the color first and the escaped title second. Its
        // placeholders must follow that order.
        titleTextPane.setText(String.format(
                Configuration.getMessages().getString("task.info.colored.title"),
                color,
                convertStringToHtml(taskInfo.title)));

        JTextPane subTitleTextPane = new JTextPane();
        subTitleTextPane.setBackground(getBackground());
        subTitleTextPane.setPreferredSize(new Dimension(135, 35));
        subTitleTextPane.setEditable(false);
        subTitleTextPane.setContentType("text/html");
        // Arguments are the color, the quest title, level and lesson, in that order. The quest
        // title is inserted as is, without going through convertStringToHtml.
        subTitleTextPane.setText(String.format(Configuration.getMessages().getString("task.info.level.lesson"),
                color,
                taskInfo.quest.title,
                taskInfo.quest.level,
                taskInfo.quest.lesson));

        JPanel starsPanel = new JPanel();
        JLabel starsLabel = new JLabel(new ImageIcon(getClass().getResource("/icons/common/stars.png")));
        starsPanel.setPreferredSize(new Dimension(90, 30));
        starsPanel.setBackground(getBackground());
        starsPanel.add(starsLabel);

        titleInfoPanel.add(titleTextPane);
        titleInfoPanel.add(subTitleTextPane);
        titleInfoPanel.add(starsPanel);
        return titleInfoPanel;
    }

    private JPanel getDescriptionPanel(String description) {
        JPanel descriptionPanel = new JPanel();

        descriptionPanel.setBackground(getBackground());

        JTextPane descriptionTextPane = new JTextPane();
        descriptionTextPane.setBackground(getBackground());
        descriptionTextPane.setEditable(false);

        // The pane is 285x140 inside a 295x150 panel, leaving a small margin around the text on
        // the default FlowLayout.
        descriptionTextPane.setPreferredSize(new Dimension(285, 140));
        descriptionTextPane.setContentType("text/html");
        Color brighter = getForeground().brighter();
        String color = String.format("rgb(%d,%d,%d)", brighter.getRed(), brighter.getGreen(), brighter.getBlue());

        descriptionTextPane.setText(String.format(Configuration.getMessages().getString("task.info.colored.description"),
                color,
                convertStringToHtml(description)));
        descriptionPanel.add(descriptionTextPane);
        descriptionPanel.setPreferredSize(new Dimension(295, 150));

        return descriptionPanel;
    }

    private JPanel getDarkMatterPanel(Integer reward) {
        JPanel darkMatterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        darkMatterPanel.setBackground(getBackground());
        darkMatterPanel.setPreferredSize(new Dimension(60, 38));
        JTextPane darkMatterTextPane = new JTextPane();
        darkMatterTextPane.setBackground(getBackground());
        darkMatterTextPane.setEditable(false);
        darkMatterTextPane.setPreferredSize(new Dimension(35, 35));
        darkMatterTextPane.setContentType("text/html");

        // Resolves the classpath resource named in the properties into a URL string, which the
        // HTML template then uses as the image source.
        String darkMatterIconLocation = getClass().getResource(Configuration.getProperties()
                .getString("homework.dark.matter.icon")).toString();
        darkMatterTextPane.setText(String.format(Configuration.getMessages().getString("task.info.dark_matter.html"),
                darkMatterIconLocation));
        JLabel rewardLabel = new JLabel();
        rewardLabel.setSize(20, 10);
        // String concatenation shows the reward as, for example, "x5". A null reward would print
        // "xnull".
        rewardLabel.setText("x" + reward);
        rewardLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));

        darkMatterPanel.add(darkMatterTextPane);
        darkMatterPanel.add(rewardLabel);

        return darkMatterPanel;
    }

    private JPanel getStatusPanel(TaskStatus userStatus) {
        JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        statusPanel.setBackground(getBackground());
        // The badge widths below differ by status so that each label's text fits inside its own
        // border.
        statusPanel.setPreferredSize(new Dimension(205, 28));
        Border border;
        Border emptyBorder = BorderFactory.createEmptyBorder(2, 5, 0, 5);
        JTextPane statusTextPane = new JTextPane();
        StyledDocument doc = statusTextPane.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        // Centers the badge text through a paragraph attribute, since JTextPane has no horizontal
        // text-alignment setter.
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
        statusTextPane.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));

        // A null status throws NullPointerException here.
        switch (userStatus) {
            case SOLVED_FINAL:
                statusTextPane.setBackground(getBackground());
                statusTextPane.setText(Configuration.getMessages().getString("task.info.status.solved_final"));
                border = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray.brighter());
                // The matte line gives the colored outline, and the inner empty border keeps the
                // text 5 pixels away from the sides and 2 pixels from the top.
                statusTextPane.setBorder(BorderFactory.createCompoundBorder(border, emptyBorder));
                statusTextPane.setPreferredSize(new Dimension(80, 22));
                break;
            case SOLVED:
                statusTextPane.setBackground(getBackground());
                statusTextPane.setText(Configuration.getMessages().getString("task.info.status.solved"));
                border = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray.brighter());
                statusTextPane.setBorder(BorderFactory.createCompoundBorder(border, emptyBorder));
                statusTextPane.setPreferredSize(new Dimension(90, 22));
                break;
            case IN_PROGRESS:
                statusTextPane.setBackground(getBackground());
                statusTextPane.setForeground(Color.cyan);
                statusTextPane.setText(Configuration.getMessages().getString("task.info.status.in_progress"));
                border = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.cyan);
                statusTextPane.setBorder(BorderFactory.createCompoundBorder(border, emptyBorder));
                statusTextPane.setPreferredSize(new Dimension(110, 22));
                break;
            case ASSIGNED:
                // ASSIGNED is the only status that fills the badge background with a color. Its
                // border uses that same color, so the edge blends into the fill.
                statusTextPane.setBackground(new Color(962347));
                statusTextPane.setForeground(Color.white);
                statusTextPane.setText(Configuration.getMessages().getString("task.info.status.assigned"));
                border = BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(962347));
                statusTextPane.setBorder(BorderFactory.createCompoundBorder(border, emptyBorder));
                statusTextPane.setPreferredSize(new Dimension(90, 22));
                break;
            // Every status not matched above shows the restricted text with a dark red outline.
            default:
                statusTextPane.setBackground(getBackground());
                statusTextPane.setText(Configuration.getMessages().getString("task.info.status.restricted"));
                border = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.red.darker());
                statusTextPane.setBorder(BorderFactory.createCompoundBorder(border, emptyBorder));
                statusTextPane.setPreferredSize(new Dimension(105, 22));
                break;
        }
        statusPanel.add(statusTextPane);
        return statusPanel;
    }

    private JPanel getTaskTypePanel(ContentTaskType type) {
        JPanel taskTypePanel = new JPanel();
        taskTypePanel.setBackground(getBackground());

        JLabel taskTypeLabel;
        // A null type throws NullPointerException. Any type other than the three listed gets the
        // home icon.
        switch (type) {
            case BONUS:
                taskTypeLabel = new JLabel(new ImageIcon(getClass().getResource("/icons/taskTypes/ico-star.png")));
                break;
            case BIG_PROJECT:
                taskTypeLabel = new JLabel(new ImageIcon(getClass().getResource("/icons/taskTypes/ico-folder.png")));
                break;
            case PRACTIC:
                taskTypeLabel = new JLabel(new ImageIcon(getClass().getResource("/icons/taskTypes/ico-file.png")));
                break;
            default:
                taskTypeLabel = new JLabel(new ImageIcon(getClass().getResource("/icons/taskTypes/ico-home.png")));
                break;
        }
        taskTypePanel.add(taskTypeLabel);
        return taskTypePanel;
    }

    /**
     * Unescaping before escaping keeps text that already holds entities from being escaped twice:
     * "&amp;" becomes "&" and then "&amp;" again, not "&amp;amp;". A null input comes back null
     * from unescapeHtml, so the replace call then throws NullPointerException.
     */
    private String convertStringToHtml(String original) {
        String unescaped = StringEscapeUtils.unescapeHtml(original);
        String escaped = StringEscapeUtils.escapeHtml(unescaped);
        escaped = escaped.replace("\n", "<br>");
        return escaped;
    }

    /**
     * Returns the task this card was built from, without copying it.
     */
    public TaskInfo getTaskInfo() {
        return taskInfo;
    }
}
