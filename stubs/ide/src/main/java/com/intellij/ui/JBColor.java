// Stand-in for the IDE's JBColor: a colour with a bright and a dark variant, picked by the current theme.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {

    private static volatile boolean dark;

    private final Color brightColor;
    private final Color darkColor;

    public JBColor(Color brightColor, Color darkColor) {
        super(brightColor.getRGB(), true);
        this.brightColor = brightColor;
        this.darkColor = darkColor;
    }

    public static boolean isBright() {
        return !dark;
    }

    public static void setDark(boolean isDark) {
        dark = isDark;
    }

    private Color current() {
        return dark ? darkColor : brightColor;
    }

    @Override
    public int getRGB() {
        return current().getRGB();
    }

    @Override
    public int getRed() {
        return current().getRed();
    }

    @Override
    public int getGreen() {
        return current().getGreen();
    }

    @Override
    public int getBlue() {
        return current().getBlue();
    }

    @Override
    public int getAlpha() {
        return current().getAlpha();
    }

    @Override
    public Color brighter() {
        return current().brighter();
    }

    @Override
    public Color darker() {
        return current().darker();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Color && ((Color) obj).getRGB() == getRGB();
    }

    @Override
    public int hashCode() {
        return getRGB();
    }
}
