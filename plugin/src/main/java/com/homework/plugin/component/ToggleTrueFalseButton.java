/*
 * Horizontal on/off switch with a false button on the left and a true button on the right, grouped
 * together. Both draw the same knob image, but only while selected, so the knob marks the current
 * value over a true or false track image. A click on either half calls toggle, which flips value
 * and moves the selection. An inactive switch is disabled, faded to half opacity and always shows
 * the false track.
 */
package com.homework.plugin.component;

import com.homework.plugin.northpanel.PluginMouseAdapter;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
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

public class ToggleTrueFalseButton extends JPanel {
    private boolean value;
    private boolean isActive = true;
    /**
     * Loaded once for the class and shared by every instance.
     */
    private static Image trueBg = PluginImageUtil.getSettingsToggleTrueBg();
    private static Image falseBg = PluginImageUtil.getSettingsToggleFalseBg();
    private static Image buttonIcon = PluginImageUtil.getSettingsToggleButton();
    private final TrueFalseButton trueButton;
    private final TrueFalseButton falseButton;

    public ToggleTrueFalseButton(boolean value, boolean isActive) {
        this.value = value;
        this.isActive = isActive;
        this.setLayout(new BorderLayout(0, 0));
        this.setBorder(JBUI.Borders.empty(2));
        this.setBackground(PluginColorUtil.POPUP_BG);
        this.setPreferredSize(new Dimension(51, 26));

        ButtonGroup trueFalseButtonGroup = new ButtonGroup();
        trueButton = new TrueFalseButton(isActive);
        // Disabled buttons fire no action, so an inactive switch never toggles.
        trueButton.setEnabled(isActive);
        trueButton.addActionListener(actionEvent -> toggle());
        falseButton = new TrueFalseButton(isActive);
        falseButton.addActionListener(actionEvent -> toggle());
        falseButton.setEnabled(isActive);

        if (value) {
            trueButton.setSelected(true);
        } else {
            falseButton.setSelected(true);
        }

        trueFalseButtonGroup.add(trueButton);
        trueFalseButtonGroup.add(falseButton);

        add(trueButton, BorderLayout.EAST);
        add(falseButton,BorderLayout.WEST);
    }

    private void toggle() {
        // Clicking the already selected half also lands here and flips the value. The group
        // ignores a deselect, so the setSelected call passing true is what moves the selection;
        // both calls stay because either side may be that one.
        setValue(!getValue());
        trueButton.setSelected(getValue());
        falseButton.setSelected(!getValue());
    }

    public boolean getValue() {
        return value;
    }

    /**
     * Changes value and the track only; the selected button, and so the knob, moves only through
     * toggle.
     */
    public void setValue(boolean value) {
        this.value = value;
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // The composite is set after the panel paint, so only the track and buttons drawn below
        // are faded.
        if (!isActive) {
            Graphics2D g2 = (Graphics2D)g;
            float alpha = 0.5f;
            AlphaComposite alcom = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
            g2.setComposite(alcom);
        }
        // When inactive, the false track is drawn even if value is true.
        if (value && isActive) {
            g.drawImage(trueBg, 0,0, null);
        } else {
            g.drawImage(falseBg, 0,0,  null);
        }
        super.paintChildren(g);
    }


    /**
     * Static, since it uses only the shared static knob image.
     */
    private static class TrueFalseButton extends JToggleButton {
        private boolean isActive;

        public TrueFalseButton(boolean isActive) {
            this.isActive= isActive;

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
                    super.mouseEntered(e);
                }
            });
        }

        @Override
        public void paint(Graphics g) {
            if (!isActive) {
                Graphics2D g2 = (Graphics2D)g;
                float alpha = 0.5f;
                AlphaComposite alcom = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
                g2.setComposite(alcom);
            }
            // Nothing is drawn when unselected, so only one knob appears across the two halves.
            if (isSelected()) {
                g.drawImage(buttonIcon, 0, 0, null);
            }
        }
    }
}
