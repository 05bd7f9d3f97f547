// Stand-in for the IDE's JBUI: plain borders, insets and the label font, without scaling.
package com.intellij.util.ui;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

/**
 * The IDE's JBUI scales insets and border widths by the UI scale factor; this stub uses every
 * number as given.
 */
public class JBUI {

    public static Insets insets(int all) {
        return new Insets(all, all, all, all);
    }

    public static Insets insets(int top, int left, int bottom, int right) {
        return new Insets(top, left, bottom, right);
    }

    public static class Borders {

        public static JBEmptyBorder empty() {
            return empty(0);
        }

        public static JBEmptyBorder empty(int all) {
            return empty(all, all, all, all);
        }

        public static JBEmptyBorder empty(int vertical, int horizontal) {
            return empty(vertical, horizontal, vertical, horizontal);
        }

        public static JBEmptyBorder empty(int top, int left, int bottom, int right) {
            return new JBEmptyBorder(top, left, bottom, right);
        }

        public static JBEmptyBorder emptyTop(int top) {
            return empty(top, 0, 0, 0);
        }

        public static JBEmptyBorder emptyLeft(int left) {
            return empty(0, left, 0, 0);
        }

        public static JBEmptyBorder emptyBottom(int bottom) {
            return empty(0, 0, bottom, 0);
        }

        public static JBEmptyBorder emptyRight(int right) {
            return empty(0, 0, 0, right);
        }

        /** A solid line of the given widths on each side. */
        public static Border customLine(Color color, int top, int left, int bottom, int right) {
            return new MatteBorder(top, left, bottom, right, color);
        }
    }

    public static class Fonts {

        /** The look and feel's label font, plain (some looks make labels bold). */
        public static Font label() {
            Font font = UIManager.getFont("Label.font");
            return font != null ? font.deriveFont(Font.PLAIN) : new Font(Font.DIALOG, Font.PLAIN, 13);
        }
    }
}
