/*
 * Builds the plugin's IntelliJ popups. Each public factory method creates one content panel (help,
 * general settings, advanced settings, task preview, task solved or login) and hands it to
 * wrapPopup or wrapTooltip. Both wrappers give the panel a PopupRoundedBorder and a rounded mask
 * with 20-pixel arcs. They differ only in how the popup is dismissed: popups ignore outside
 * clicks, other windows opening and window deactivation, while tooltips close on each of these.
 * Callers share one factory obtained through getInstance, and the nested border classes draw the
 * rounded outline themselves.
 */
package com.homework.plugin.popup;

import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.popup.condition.TaskPreview;
import com.homework.plugin.popup.help.Help;
import com.homework.plugin.popup.login.LoginPanel;
import com.homework.plugin.popup.settings.AdvancedSettings;
import com.homework.plugin.popup.settings.GeneralSettings;
import com.homework.plugin.popup.solved.TaskSolved;
import com.homework.plugin.task.Task;
import com.homework.plugin.ui.PluginColorUtil;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.PopupFactory;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

public class PluginPopupFactory extends PopupFactory {
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static PluginPopupFactory instance;

    private PluginPopupFactory() {
    }

    public static PluginPopupFactory getInstance() {
        if (Objects.isNull(instance)) {
            instance = new PluginPopupFactory();
        }
        return instance;
    }

    /**
     * Help and general settings are wrapped as tooltips, so a click elsewhere or a change of focus
     * dismisses them.
     */
    public JBPopup createHelpTooltip() {
        Help help = new Help();
        return wrapTooltip(help);
    }

    public JBPopup createSettingsTooltip() {
        GeneralSettings generalSettings = new GeneralSettings();
        return wrapTooltip(generalSettings);
    }

    /**
     * Advanced settings, task preview, task solved and login are wrapped as popups, which outside
     * clicks and window changes do not cancel.
     */
    public JBPopup createAdvancedSettingsPopup() {
        AdvancedSettings advancedSettings = new AdvancedSettings();
        return wrapPopup(advancedSettings);
    }

    public JBPopup createTaskPreviewPopup(Task task) {
        TaskPreview taskPreview = new TaskPreview(task);
        return wrapPopup(taskPreview);
    }

    /**
     * The validation result is passed unchanged to the TaskSolved panel, which builds its view
     * from it together with the task.
     */
    public JBPopup createTaskSolvedPopup(Task task, TaskRunResult.TaskValidationResult validationResult) {
        TaskSolved taskSolved = new TaskSolved(task, validationResult);
        return wrapPopup(taskSolved);
    }

    public JBPopup createLoginPopup() {
        LoginPanel loginPanel = new LoginPanel();
        return wrapPopup(loginPanel);
    }

    private JBPopup wrapPopup(PopupContent content) {
        // The platform border is turned off below with setShowBorder(false), so this border alone
        // outlines the popup.
        content.setBorder(new PopupRoundedBorder());
        // The content is both the popup body and the component that gets focus. The mask provider
        // ignores the dimension it receives and uses the content's current size with 20-pixel
        // arcs, the same value as arcSize in PopupRoundedBorder. For a 300×200 panel the visible
        // area is therefore a 300×200 rounded rectangle.
        JBPopup popup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(content, content)
                .setModalContext(true)
                .setFocusable(true)
                .setCancelOnClickOutside(false)
                .setCancelOnOtherWindowOpen(false)
                .setCancelOnWindowDeactivation(false)
                .setShowBorder(false)
                .setMovable(false)
                .setMaskProvider(dimension -> new RoundRectangle2D.Double(0, 0, content.getWidth(), content.getHeight(), 20, 20))
                .createPopup();

        return popup;
    }

    /**
     * Identical to wrapPopup except that the three cancel flags are true.
     */
    private JBPopup wrapTooltip(PopupContent content) {
        content.setBorder(new PopupRoundedBorder());
        JBPopup popup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(content, content)
                .setModalContext(true)
                .setFocusable(true)
                .setCancelOnClickOutside(true)
                .setCancelOnOtherWindowOpen(true)
                .setCancelOnWindowDeactivation(true)
                .setMovable(false)
                .setShowBorder(false)
                .setMaskProvider(dimension -> new RoundRectangle2D.Double(0, 0, content.getWidth(), content.getHeight(), 20, 20))
                .createPopup();
        return popup;
    }


    /**
     * Outlines popup content. In a light theme, or when g is not a Graphics2D, it draws a full
     * 1-pixel rounded rectangle in POPUP_BORDER. In a dark theme it draws only the top of that
     * outline, plus short side strokes that fade from the border color into the component's
     * background.
     */
    public static class PopupRoundedBorder implements Border {
        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            int arcSize = 20;
            // JBColor.isBright() is true for light themes, so the gradient path runs only under
            // dark themes.
            if (g instanceof Graphics2D && !JBColor.isBright()) {
                Graphics2D g2d = (Graphics2D) g;
                Shape clip = g2d.getClip();

                Color color1 = PluginColorUtil.POPUP_BORDER;
                Color color2 = c.getBackground();

                // Clipping to the top arcSize/2 rows keeps only the upper part of the rounded
                // rectangle. With arcSize 20 that is rows y through y+9: the top edge and the
                // upper halves of both corner arcs.
                g2d.setClip(x, y, width, arcSize / 2);
                g2d.setColor(color1);
                g2d.drawRoundRect(x, y, width - 1, height - 1, arcSize, arcSize);
                // The saved clip is put back before the side strokes are drawn, otherwise they
                // would be cut off by the 10-row clip.
                g2d.setClip(clip);
                // The left stroke runs from POPUP_BORDER at row 10 to the background color at row
                // 10 + height/5. For a 400-pixel-tall popup that covers rows 10 to 90.
                GradientPaint gradientPaint = new GradientPaint(0, arcSize / 2, color1, 2, arcSize / 2 + height / 5, color2);
                g2d.setPaint(gradientPaint);
                g2d.drawLine(x, arcSize / 2, x, arcSize / 2 + height / 5);

                // The right stroke covers the same rows at column x+width-1. Both gradient anchors
                // share the same x, so the fade is purely vertical.
                gradientPaint = new GradientPaint(width - 2, arcSize / 2, color1, width - 2, arcSize / 2 + height / 5, color2);
                g2d.setPaint(gradientPaint);

                g2d.drawLine(x + width - 1, arcSize / 2, x + width - 1, arcSize / 2 + height / 5);
            } else {
                g.setColor(PluginColorUtil.POPUP_BORDER);
                g.drawRoundRect(x, y, width - 1, height - 1, arcSize, arcSize);
            }
        }

        @Override
        public Insets getBorderInsets(Component component) {
            // Reserves one UI-scaled pixel on each side so child components are laid out inside
            // the outline.
            return JBUI.insets(1);
        }

        @Override
        public boolean isBorderOpaque() {
            // Not opaque, because the corners outside the arcs are left unpainted and whatever
            // lies beneath must show through.
            return false;
        }
    }

    /**
     * A border variant with caller-chosen insets and a fixed hex color. It draws a straight top
     * line, small stepped corner curves made from 7-point polylines, and gradient side strokes
     * that begin 8 pixels down.
     */
    public static class PopupBorder implements Border {
        private Insets insets;
        private final int arcSize = 20;

        public PopupBorder(int top, int left, int bottom, int right) {
            insets = JBUI.insets(top, left, bottom, right);
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // Row 8 is just below the bottom of each 7-point corner curve, which ends at y+7 when
            // y is 0.
            int verticalOffset = 8;
            Color borderColor = ColorUtil.fromHex("#606568");

            g.setColor(borderColor);
            g.drawLine(x, y, x + width, y);
            drawLeftTopPolyLine(g, x, y);
            drawRightTopPolyLine(g, width, y);

            // As in PopupRoundedBorder, each side stroke fades from the border color to the
            // background over height/5 rows.
            if (g instanceof Graphics2D) {
                Graphics2D g2d = (Graphics2D) g;

                Color color1 = borderColor;
                Color color2 = c.getBackground();

                GradientPaint gradientPaint = new GradientPaint(0, verticalOffset, color1, 2, verticalOffset + height / 5, color2);
                g2d.setPaint(gradientPaint);
                g2d.drawLine(x, verticalOffset, x, verticalOffset + height / 5);

                gradientPaint = new GradientPaint(width - 2, verticalOffset, color1, width - 2, verticalOffset + height / 5, color2);
                g2d.setPaint(gradientPaint);

                g2d.drawLine(x + width - 1, verticalOffset, x + width - 1, verticalOffset + height / 5);
            } else {
                g.drawLine(x, y, x, y + height);
                g.drawLine(x + width - 1, y, x + width - 1, y + height);
            }
        }

        @Override
        public Insets getBorderInsets(Component component) {
            return insets;
        }

        @Override
        public boolean isBorderOpaque() {
            return false;
        }

        /**
         * A larger left corner curve made of 18 points. It climbs from (x+1, y+17) in one- and
         * two-pixel steps to (x+13, y+1) and ends with a 4-pixel horizontal run at (x+17, y+1).
         */
        public void drawLeftTopPolyLine40(Graphics g, int x, int y) {
            int[] pointX = new int[18];
            int[] pointY = new int[18];
            pointX[0] = x + 1;
            pointY[0] = y + 17;

            pointX[1] = pointX[0];
            pointY[1] = pointY[0] - 4;

            pointX[2] = pointX[1] + 1;
            pointY[2] = pointY[1] - 1;

            pointX[3] = pointX[2];
            pointY[3] = pointY[2] - 1;

            pointX[4] = pointX[3] + 1;
            pointY[4] = pointY[3] - 1;
            pointX[5] = pointX[4];
            pointY[5] = pointY[4] - 1;
            pointX[6] = pointX[5] + 1;
            pointY[6] = pointY[5] - 1;

            pointX[7] = pointX[6] + 1;
            pointY[7] = pointY[6] - 1;
            pointX[8] = pointX[7];
            pointY[8] = pointY[7] - 1;
            pointX[9] = pointX[8] + 1;
            pointY[9] = pointY[8] - 1;
            pointX[10] = pointX[9] + 1;
            pointY[10] = pointY[9];
            pointX[11] = pointX[10] + 1;
            pointY[11] = pointY[10] - 1;
            pointX[12] = pointX[11] + 1;
            pointY[12] = pointY[11] - 1;
            pointX[13] = pointX[12] + 1;
            pointY[13] = pointY[12];
            pointX[14] = pointX[13] + 1;
            pointY[14] = pointY[13] - 1;
            pointX[15] = pointX[14] + 1;
            pointY[15] = pointY[14];
            pointX[16] = pointX[15] + 1;
            pointY[16] = pointY[15] - 1;
            pointX[17] = pointX[16] + 4;
            pointY[17] = pointY[16];

            g.drawPolyline(pointX, pointY, 18);
        }

        /**
         * Mirror of drawLeftTopPolyLine40: x decreases from width-2 to width-18 while y rises from
         * y+17 to y+1.
         */
        public void drawRightTopPolyLine40(Graphics g, int width, int y) {
            int[] pointX = new int[18];
            int[] PointY = new int[18];
            pointX[0] = width - 2;
            PointY[0] = y + 17;

            pointX[1] = pointX[0];
            PointY[1] = PointY[0] - 4;

            pointX[2] = pointX[1] - 1;
            PointY[2] = PointY[1] - 1;
            pointX[3] = pointX[2];
            PointY[3] = PointY[2] - 1;

            pointX[4] = pointX[3] - 1;
            PointY[4] = PointY[3] - 1;
            pointX[5] = pointX[4];
            PointY[5] = PointY[4] - 1;
            pointX[6] = pointX[5] - 1;
            PointY[6] = PointY[5] - 1;

            pointX[7] = pointX[6] - 1;
            PointY[7] = PointY[6] - 1;
            pointX[8] = pointX[7];
            PointY[8] = PointY[7] - 1;
            pointX[9] = pointX[8] - 1;
            PointY[9] = PointY[8] - 1;
            pointX[10] = pointX[9] - 1;
            PointY[10] = PointY[9];
            pointX[11] = pointX[10] - 1;
            PointY[11] = PointY[10] - 1;
            pointX[12] = pointX[11] - 1;
            PointY[12] = PointY[11] - 1;
            pointX[13] = pointX[12] - 1;
            PointY[13] = PointY[12];
            pointX[14] = pointX[13] - 1;
            PointY[14] = PointY[13] - 1;
            pointX[15] = pointX[14] - 1;
            PointY[15] = PointY[14];
            pointX[16] = pointX[15] - 1;
            PointY[16] = PointY[15] - 1;
            pointX[17] = pointX[16] - 4;
            PointY[17] = PointY[16];

            g.drawPolyline(pointX, PointY, 18);
        }

        /**
         * The small left corner curve: (x+1, y+7) up to (x+1, y+5), then diagonally to (x+5, y+1),
         * then a 2-pixel run to (x+7, y+1).
         */
        public void drawLeftTopPolyLine(Graphics g, int x, int y) {
            int[] pointX = new int[7];
            int[] pointY = new int[7];
            pointX[0] = x + 1;
            pointY[0] = y + 7;

            pointX[1] = pointX[0];
            pointY[1] = pointY[0] - 2;

            pointX[2] = pointX[1] + 1;
            pointY[2] = pointY[1] - 1;

            pointX[3] = pointX[2] + 1;
            pointY[3] = pointY[2] - 1;

            pointX[4] = pointX[3] + 1;
            pointY[4] = pointY[3] - 1;
            pointX[5] = pointX[4] + 1;
            pointY[5] = pointY[4] - 1;

            pointX[6] = pointX[5] + 2;
            pointY[6] = pointY[5];

            g.drawPolyline(pointX, pointY, 7);
        }

        /**
         * Mirror of drawLeftTopPolyLine, measured from width rather than x: it runs from (width-2,
         * y+7) to (width-8, y+1).
         */
        public void drawRightTopPolyLine(Graphics g, int width, int y) {
            int[] pointX = new int[7];
            int[] pointY = new int[7];
            pointX[0] = width - 2;
            pointY[0] = y + 7;

            pointX[1] = pointX[0];
            pointY[1] = pointY[0] - 2;

            pointX[2] = pointX[1] - 1;
            pointY[2] = pointY[1] - 1;
            pointX[3] = pointX[2] - 1;
            pointY[3] = pointY[2] - 1;

            pointX[4] = pointX[3] - 1;
            pointY[4] = pointY[3] - 1;
            pointX[5] = pointX[4] - 1;
            pointY[5] = pointY[4] - 1;

            pointX[6] = pointX[5] - 2;
            pointY[6] = pointY[5];

            g.drawPolyline(pointX, pointY, 7);
        }
    }

    /**
     * A popup listener that sets a PopupRoundedBorder on the given panel just before the popup is
     * shown, but only when the popup sits in Swing's heavyweight popup window.
     */
    private static class PopupRounder implements JBPopupListener {
        private JPanel content;

        public PopupRounder(JPanel content) {
            this.content = content;
        }

        @Override
        public void beforeShown(@NotNull LightweightWindowEvent event) {
            JBPopup jbPopup = event.asPopup();
            JRootPane rootPane = jbPopup.getContent().getRootPane();
            Container parent = rootPane.getParent();

            // The window class is matched by its string form because Popup$HeavyWeightWindow is
            // not accessible from outside javax.swing.
            if (parent.getClass().toString().equals("class javax.swing.Popup$HeavyWeightWindow")) {
                Rectangle bounds = parent.getBounds();

                // If the window's width or height is 1 or less, the method returns and the border
                // stays as it is.
                if (bounds.width <= 1 || bounds.height <= 1) {
                    return;
                } else {
                    content.setBorder(new PopupRoundedBorder());
                }
            }
        }
    }
}
