/*
 * Vertical day/night switch, with a moon button on top and a sun button below, grouped so one is
 * selected. Clicking one calls setLight, which records the choice, repaints and writes the theme
 * into UserSettings through UserSettingsService. revalidateSettings goes the other way and reads
 * the stored theme back into the buttons.
 */
package com.homework.plugin.component;

import com.homework.plugin.northpanel.PluginMouseAdapter;
import com.homework.plugin.service.UserSettingsService;
import com.homework.plugin.ui.PluginImageUtil;
import com.homework.plugin.user.settings.UserSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class ToggleDayNightButton extends JPanel {
    /**
     * Mirrors the stored theme, but only as of the last setLight or revalidateSettings call.
     */
    private boolean isLight;
    private final Image bg;
    private final Image button;
    private final TrueFalseButton moon;
    private final TrueFalseButton sun;

    public ToggleDayNightButton(boolean isLight) {
        this.bg = PluginImageUtil.getDayNightToggleButtonBg();
        this.button = PluginImageUtil.getDayNightToggleButton();
        this.isLight = isLight;
        this.setLayout(new BorderLayout(0, 0));
        this.setBorder(JBUI.Borders.empty(2));
        this.setPreferredSize(new Dimension(26, 51));

        ButtonGroup trueFalseButtonGroup = new ButtonGroup();

        Image moonIcon = PluginImageUtil.getDayNightToggleButtonMoon();
        moon = new TrueFalseButton(moonIcon);
        moon.addActionListener(actionEvent -> setLight(false));
        Image sunIcon = PluginImageUtil.getDayNightToggleButtonSun();
        sun = new TrueFalseButton(sunIcon);
        sun.addActionListener(actionEvent -> setLight(true));

        // setSelected fires no action event, so setting the initial state writes nothing to the
        // settings; the buttons join the group afterwards, with only one already selected.
        if (isLight) {
            sun.setSelected(true);
        } else {
            moon.setSelected(true);
        }

        trueFalseButtonGroup.add(moon);
        trueFalseButtonGroup.add(sun);

        this.add(moon, BorderLayout.NORTH);
        this.add(sun, BorderLayout.SOUTH);
    }

    public boolean getLight() {
        return isLight;
    }

    /**
     * Fetches the current UserSettings, changes only the light flag and applies the whole object
     * back through the service.
     */
    public void setLight(boolean light) {
        isLight = light;
        repaint();

        UserSettings userSettings = ApplicationManager.getApplication().getService(UserSettingsService.class).getUserSettings();
        userSettings.setLightTheme(light);
        ApplicationManager.getApplication().getService(UserSettingsService.class).applyUserSettings(userSettings);
    }

    /**
     * Uses setSelected rather than setLight, so syncing from the stored settings does not write
     * them back.
     */
    public void revalidateSettings() {
        isLight = ApplicationManager.getApplication().getService(UserSettingsService.class).getUserSettings().isLightTheme();
        if (isLight) {
            sun.setSelected(true);
        } else {
            moon.setSelected(true);
        }
    }

    @Override
    public void paint(Graphics g) {
        // The panel and its children are painted first, then the track image over them, then the
        // children again so the buttons stay on top.
        super.paint(g);
        g.drawImage(bg, 0, 0, null);
        super.paintChildren(g);
    }

    /**
     * Inner class so it can draw the shared knob image of the outer panel.
     */
    private class TrueFalseButton extends JToggleButton {
        private final Image buttonIcon;

        public TrueFalseButton(Image buttonIcon) {
            this.buttonIcon = buttonIcon;
            setContentAreaFilled(false);
            setFocusPainted(false);
            this.setBorderPainted(false);
            this.setPreferredSize(new Dimension(21, 21));
            this.setBorder(JBUI.Borders.empty());
            this.setOpaque(false);
            setIcon(IconUtil.createImageIcon(buttonIcon));
            addMouseListener(new PluginMouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    // Hover is passed to the shared adapter only for the unselected button.
                    if (!isSelected()) {
                        super.mouseEntered(e);
                    }
                }
            });
        }

        @Override
        public void paint(Graphics g) {
            // The selected button draws the knob with its icon inset 3 px; the other draws just
            // its icon at half opacity.
            if (isSelected()) {
                g.drawImage(button, 0, 0, null);
                g.drawImage(buttonIcon, 3, 3, null);
            } else {
                Graphics2D g2 = (Graphics2D)g;
                float alpha = 0.5f;
                AlphaComposite alcom = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
                g2.setComposite(alcom);
                g2.drawImage(buttonIcon, 3, 3, null);
                g2.dispose();
            }
        }
    }
}
