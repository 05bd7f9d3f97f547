/*
 * Fixed-size 220×44 combo box for picking a UserSettingsVariant, drawn from images rather than the
 * look and feel. MyDropdownUi drops the default arrow button and defaults, then paints the
 * background, the arrow and the current value itself; the renderer builds one label per cell. An
 * inactive dropdown is disabled, refuses to open its popup and paints faded.
 */
package com.homework.plugin.component;

import com.homework.plugin.northpanel.PluginMouseAdapter;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.homework.plugin.user.settings.UserSettingsVariant;
import com.intellij.util.ui.JBUI;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class SettingsDropdown extends JComboBox<UserSettingsVariant> {
    private UserSettingsVariant[] items;
    private boolean isActive;

    private static final Image dropdownImgBg = PluginImageUtil.getSettingsDropdownBg();
    private static final Image dropdownArrow = PluginImageUtil.getSettingsDropdownArrow();
    private static final Color activeBg = PluginColorUtil.INPUT_FIELD_BG;
    private static final Color selectedBg = PluginColorUtil.POPUP_HOVER_BG;

    public SettingsDropdown(UserSettingsVariant[] items, boolean isActive, UserSettingsVariant selected) {
        super(items);
        this.items = items;
        this.isActive = isActive;
        this.setPreferredSize(new Dimension(220, 44));
        this.setLayout(new FlowLayout(0, 0, 0));
        this.setBorder(JBUI.Borders.empty());
        this.setEnabled(isActive);
        this.setUI(new MyDropdownUi());
        this.setRenderer(new SettingsDropdownRenderer());
        this.setFont(JBUI.Fonts.label().deriveFont(13f));
        this.setForeground(PluginColorUtil.POPUP_FONT);
        this.addMouseListener(new PluginMouseAdapter());
        this.setSelectedItem(selected);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    private static class SettingsDropdownRenderer implements ListCellRenderer<UserSettingsVariant> {
        @Override
        public Component getListCellRendererComponent(JList<? extends UserSettingsVariant> jList, UserSettingsVariant userSettingsVariant, int index, boolean isSelected, boolean cellHasFocus) {
            // A new label is built on every call, both for the closed face and for each popup row.
            DropdownItem dropdownItem = new DropdownItem(userSettingsVariant);
            if (isSelected) {
                dropdownItem.setBackground(selectedBg);
            } else {
                dropdownItem.setBackground(activeBg);
            }
            // Index -1 is the closed face: that label stays transparent so the painted background
            // image shows through. Popup rows are opaque and show the hover or plain background.
            if (index != -1) {
                dropdownItem.setOpaque(true);
            }
            return dropdownItem;
        }
    }

    private static class DropdownItem extends JLabel {
        private UserSettingsVariant variant;

        public DropdownItem(UserSettingsVariant variant) {
            super(variant.getDisplayedName());
            this.variant = variant;
            this.setBorder(JBUI.Borders.empty(0, 16));
            this.setPreferredSize(new Dimension(220,44));
            this.setFont(JBUI.Fonts.label().deriveFont(13f));
            this.setForeground(PluginColorUtil.POPUP_FONT);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
        }
    }

    private class MyDropdownUi extends BasicComboBoxUI {
        /**
         * Left empty so the look and feel sets no colors, font or border; the constructor sets
         * those after setUI.
         */
        @Override
        protected void installDefaults() {
            // do nothing
        }

        /**
         * Opening and closing are ignored entirely while inactive, so an inactive dropdown never
         * shows its list.
         */
        @Override
        public void setPopupVisible(JComboBox<?> c, boolean v) {
            if (isActive) {
                super.setPopupVisible(c, v);
            }
        }

        /**
         * Adds only the value pane, so no arrow button or editor is created; the arrow is an image
         * painted in paintCurrentValue.
         */
        @Override
        protected void installComponents() {
            comboBox.add(currentValuePane);
        }

        @Override
        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
            g.setColor(PluginColorUtil.POPUP_BG);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            // The half-alpha composite stays on this Graphics, so the background image, arrow and
            // value text drawn below are all faded.
            if (!isActive) {
                Graphics2D g2 = (Graphics2D) g;
                float alpha = 0.5f;
                AlphaComposite alcom = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
                g2.setComposite(alcom);
            }
            g.drawImage(dropdownImgBg, 0,0, null);

            // The arrow sits 15 px from the right edge and is centered vertically: in the 220×44
            // area, a 12×8 arrow lands at x 193, y 18.
            int x = bounds.width - dropdownArrow.getWidth(null) - 15;
            int y = bounds.height / 2 - dropdownArrow.getHeight(null) / 2;
            g.drawImage(dropdownArrow, x, y, null);
            super.paintCurrentValue(g, bounds, hasFocus);
        }

        /**
         * Fixed at the origin with the same 220×44 as the preferred size, whatever the component's
         * actual size.
         */
        @Override
        protected Rectangle rectangleForCurrentValue() {
            return new Rectangle(220, 44);
        }
    }
}
