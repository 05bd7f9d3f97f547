/*
 * Builds the right-hand part of the IDE's north strip. It creates one child panel per
 * visualisation mode and shows only the child for the mode passed in;
 * NorthPanelPart.switchVisualisationMode later swaps which child is visible. In authorized modes a
 * child shows a user info block (avatar and shortened display name) that opens a settings popup
 * when pressed. Every child ends with a day/night toggle. The avatar labels and toggles are
 * registered with PluginRegistry, and each info block listens to AuthenticationService so its
 * avatar and name are rebuilt when user info is refreshed.
 */
package com.homework.plugin.northpanel;

import com.homework.plugin.component.ToggleDayNightButton;
import com.homework.plugin.popup.PluginPopupFactory;
import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.UserSettingsService;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

public class EastPanel extends NorthPanelPart {

    /**
     * Application-level persistent state, obtained through the PersistentStateComponent service
     * and cast; it is read for the display name when the info block is built and on every refresh.
     */
    private final PropertiesPersistenceService settings;

    public EastPanel(NorthPanelVisualisationMode visualisationMode) {
        // Must be assigned before the child panels are created, because each authorized child
        // calls getMyInfoPanel, which reads it; the cast throws ClassCastException if the service
        // is another implementation.
        settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);

        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // All four children are built eagerly, so each registers its own toggle and, for
        // authorized modes, its own avatar label and refresh listener.
        visualizationMap.put(NorthPanelVisualisationMode.TASK_SELECTION, new TaskSelectionPanel());
        visualizationMap.put(NorthPanelVisualisationMode.TASK_SOLVING, new TaskSolvingPanel());
        visualizationMap.put(NorthPanelVisualisationMode.DEBUG, new DebugPanel());
        visualizationMap.put(NorthPanelVisualisationMode.PREPARATION, new PreparationPanel());

        // FlowLayout skips invisible components, so the HashMap iteration order does not affect
        // what is seen; exactly one child is visible when visualisationMode is one of the four
        // keys, and none is visible if it is null.
        for (NorthPanelVisualisationMode northPanelVisualisationMode : visualizationMap.keySet()) {
            visualizationMap.get(northPanelVisualisationMode).setVisible(visualisationMode == northPanelVisualisationMode);
            add(visualizationMap.get(northPanelVisualisationMode));
        }
    }

    /**
     * Shared body of the four mode panels. Colours and the authorized flag come from the mode, so
     * TASK_SOLVING and DEBUG use the second colour pair, and PREPARATION gets no info block.
     */
    private class StandardEastPanel extends JPanel {

        public StandardEastPanel(NorthPanelVisualisationMode visualisationMode) {
            Color bgColor = visualisationMode.getEastBackgroundColor();
            Color borderColor = visualisationMode.getEastBorderColor();
            setBackground(bgColor);
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

            // Draws a one-pixel line on the left only; it is reused as the separator before the
            // info block and before the toggle.
            MatteBorder matteBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, borderColor);

            if (visualisationMode.isAuthorized()) {
                JPanel myInfoPanel = getMyInfoPanel();
                myInfoPanel.setBorder(matteBorder);
                myInfoPanel.setBackground(bgColor);
                add(myInfoPanel);
            }

            UserSettingsService userSettingsService = ApplicationManager.getApplication().getService(UserSettingsService.class);
            // The toggle's initial state comes from the stored theme setting. There is one toggle
            // per mode panel, and each is registered with PluginRegistry.
            ToggleDayNightButton toggleButton = new ToggleDayNightButton(userSettingsService.getUserSettings().isLightTheme());
            ApplicationManager.getApplication().getService(PluginRegistry.class).registerToggleDayNightButton(toggleButton);
            toggleButton.setBackground(bgColor);

            JPanel toggleContainer = new JPanel();
            toggleContainer.setBackground(bgColor);

            // Adds an empty 2 px top/bottom and 9 px left/right padding inside the left separator
            // line.
            CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(matteBorder, JBUI.Borders.empty(2, 9));
            toggleContainer.setBorder(compoundBorder);
            toggleContainer.add(toggleButton);

            add(toggleContainer);
        }
    }

    private class DebugPanel extends StandardEastPanel {

        public DebugPanel() {
            super(NorthPanelVisualisationMode.DEBUG);
        }
    }

    private class TaskSolvingPanel extends StandardEastPanel {

        public TaskSolvingPanel() {
            super(NorthPanelVisualisationMode.TASK_SOLVING);
        }
    }

    private class TaskSelectionPanel extends StandardEastPanel {

        public TaskSelectionPanel() {
            super(NorthPanelVisualisationMode.TASK_SELECTION);
        }
    }

    private class PreparationPanel extends StandardEastPanel {

        public PreparationPanel() {
            super(NorthPanelVisualisationMode.PREPARATION);
        }
    }

    /**
     * Builds a vertical stack: a 7 px gap, the avatar, a 6 px gap, the name label, and a 7 px gap,
     * fixed at 78x64 to match the strip's 64 px height.
     */
    private JPanel getMyInfoPanel() {
        JPanel myInfoPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(myInfoPanel, BoxLayout.Y_AXIS);
        myInfoPanel.setLayout(boxLayout);

        JLabel avatarLabel = new JLabel();

        avatarLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getUserAvatar()));
        avatarLabel.setAlignmentX(0.5f);

        ApplicationManager.getApplication().getService(PluginRegistry.class).registerUserAvatarLabel(avatarLabel);

        // A null name falls back to the literal "User"; otherwise it is shortened by
        // getPresentableUserName. The refresh listener below repeats this rule, so the two must
        // stay in step.
        String userDisplayName = settings.getUserDisplayName();

        if (userDisplayName == null) {
            userDisplayName = "User";
        } else {
            userDisplayName = getPresentableUserName(userDisplayName);
        }

        JLabel userNameLabel = new JLabel(userDisplayName);

        userNameLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getSettingsOptions()));

        userNameLabel.setAlignmentX(0.5f);
        // Places the text left of the icon, so the settings icon follows the name.
        userNameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        userNameLabel.setFont(getFont().deriveFont(12f));
        userNameLabel.setForeground(PluginColorUtil.NORTH_PANEL_FOREGROUND_2);

        AuthenticationService authenticationService = ApplicationManager.getApplication().getService(AuthenticationService.class);
        // The listener captures the labels of this one block. Three modes are authorized, so each
        // EastPanel adds three such listeners.
        authenticationService.addUserInfoRefreshedListener(() -> {
            avatarLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getUserAvatar()));
            avatarLabel.repaint();

            String displayName = settings.getUserDisplayName();

            if (displayName == null) {
                displayName = "User";
            } else {
                displayName = getPresentableUserName(displayName);
            }

            userNameLabel.setText(displayName);
            userNameLabel.repaint();
        });

        myInfoPanel.add(Box.createRigidArea(new Dimension(0, 7)));
        myInfoPanel.add(avatarLabel);
        myInfoPanel.add(Box.createRigidArea(new Dimension(0, 6)));
        myInfoPanel.add(userNameLabel);
        myInfoPanel.add(Box.createRigidArea(new Dimension(0, 7)));
        myInfoPanel.setPreferredSize(new Dimension(78, 64));

        // The hand cursor on hover comes from PluginMouseAdapter; the second listener opens the
        // popup.
        myInfoPanel.addMouseListener(new PluginMouseAdapter());

        myInfoPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                PluginPopupFactory popupFactory = PluginPopupFactory.getInstance();
                JBPopup settingsTooltip = popupFactory.createSettingsTooltip();
                // The new popup is recorded as active before it is shown.
                ApplicationManager.getApplication().getService(PluginRegistry.class).setActivePopup(settingsTooltip);
                // Showing is deferred to a later event-queue turn. The tooltip is placed 5 px
                // below the block and moved left by the width difference so the right edges line
                // up; for example, a 200 px wide tooltip shifts left by 200 - 78 = 122 px. Any
                // exception falls back to showUnderneathOf.
                SwingUtilities.invokeLater(() -> {
                    try {
                        Point point = RelativePoint.getSouthWestOf(myInfoPanel).getScreenPoint();
                        point.y += 5;
                        point.x -= (settingsTooltip.getContent().getPreferredSize().getWidth() - myInfoPanel.getPreferredSize().getWidth());
                        settingsTooltip.show(new RelativePoint(point));
                    } catch (Exception ex) {
                        settingsTooltip.showUnderneathOf(myInfoPanel);
                    }
                });
            }
        });

        return myInfoPanel;
    }

    // Long names are shortened to their first word, cut to five characters if still too long.
    private String getPresentableUserName(String displayName) {
        // Names of up to six characters pass unchanged. Longer names keep the text before the
        // first space; a first word longer than six characters becomes its first five. For
        // example, "Christopher X" becomes "Christopher" and then "Chris", while "Sam Wilder"
        // becomes "Sam". A first word of exactly six characters stays whole, and a leading space
        // yields an empty name.
        if (displayName.length() > 6) {
            String firstWord = displayName.split(" ")[0];
            if (firstWord.length() > 6) {
                return firstWord.substring(0, 5);
            } else {
                return firstWord;
            }
        } else {
            return displayName;
        }
    }
}
