/*
 * Rounded dialog button with two styles: a filled one paints its own rounded background, and an
 * outlined one shows only the border. Every constructor ends in the first one, which sets the
 * border, a bold 14-point font and the size; paintComponent picks background and text colors on
 * each paint.
 */
package com.homework.plugin.component;

import com.homework.plugin.northpanel.PluginMouseAdapter;
import com.homework.plugin.ui.PluginColorUtil;
import com.intellij.ui.RoundedLineBorder;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

public class DialogButton extends JButton {
    private boolean isFilled;
    private int height = 44;
    private int width = 243;
    private int arcSize = 16;
    private int borderThickness = 1;
    /**
     * When non-null it overrides the default palette: it is the fill color when filled and the
     * text color when outlined.
     */
    private Color color;
    /**
     * Used only when color is null, and set only by the constructor that takes a font color.
     */
    private Color fontColor = null;

    public DialogButton(Color color, String text, boolean isFilled, int width, int height, int arcSize) {
        this.color = color;
        this.isFilled = isFilled;
        this.width = width;
        this.height = height;
        this.arcSize = arcSize;
        addMouseListener(new PluginMouseAdapter());

        setText(text);
        setBorder(new RoundedLineBorder(color == null ? PluginColorUtil.DIALOG_BUTTON : color, this.arcSize, borderThickness));
        setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 14f));
        setContentAreaFilled(false);
        int textWidth = getFontMetrics(getFont()).stringWidth(getText());
        // Width grows past the requested one only for long text: with width 243 and arcSize 16,
        // text 100 px wide gives 243, and text 300 px wide gives 316.
        setPreferredSize(new Dimension(Math.max(textWidth + this.arcSize, this.width), this.height));
        setMinimumSize(new Dimension(Math.max(textWidth + this.arcSize, this.width), this.height));
        revalidate();
        repaint();
    }

    public DialogButton(String text, boolean isFilled, int width, int height, int arcSize) {
        this(null, text, isFilled, width, height, arcSize);
    }

    public DialogButton(String text, boolean isFilled, int width, int height, int arcSize, Color fontColor) {
        this(null, text, isFilled, width, height, arcSize);
        this.fontColor = fontColor;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Color bg;
        Color text;

        if (isFilled) {
            if (color != null) {
                bg = color;
                text = PluginColorUtil.DIALOG_BUTTON_DEFAULT;
            } else {
                bg = PluginColorUtil.DIALOG_BUTTON;
                text = fontColor == null ? PluginColorUtil.DIALOG_BUTTON_FILLED_FONT : fontColor;
            }
            g2.setColor(bg);
            // Content-area filling is off, so this rectangle is the only background; its height
            // uses the height field, not getHeight().
            g2.fillRoundRect(0, 0, getWidth() - borderThickness, height - borderThickness, arcSize, arcSize);
        } else {
            if (color != null) {
                bg = PluginColorUtil.DIALOG_BUTTON_DEFAULT;
                text = color;
            } else {
                bg = PluginColorUtil.DIALOG_BUTTON_BG;
                text = fontColor == null ? PluginColorUtil.DIALOG_BUTTON : fontColor;
            }
        }
        // Colors are set before super.paintComponent so the label text is drawn in the chosen
        // color.
        setBackground(bg);
        setForeground(text);
        super.paintComponent(g);
    }
}
