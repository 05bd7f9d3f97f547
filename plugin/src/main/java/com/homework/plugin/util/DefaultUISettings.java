/*
 * Fixed pixel sizes shared as static constants: tool window and west panel widths, plus normal and
 * big avatar image sizes.
 */
package com.homework.plugin.util;

public class DefaultUISettings {

    public static final int LEFT_TOOL_WINDOW_WIDTH = 330;
    public static final int WEST_PANEL_WIDTH = 362;

    public static final int DEFAULT_AVATAR_WIDTH = 30;
    public static final int DEFAULT_AVATAR_HEIGHT = 30;
    public static final int BIG_AVATAR_WIDTH = 64;
    public static final int BIG_AVATAR_HEIGHT = 64;
}
