/*
 * Lists the north strip's modes. Each mode carries the east side's background and border colours
 * and whether the user info block is shown. PREPARATION is the only mode without the block;
 * TASK_SOLVING and DEBUG share the second colour pair, and the other two modes use the first.
 */
package com.homework.plugin.northpanel;

import com.homework.plugin.ui.PluginColorUtil;

import java.awt.Color;

public enum  NorthPanelVisualisationMode {

    PREPARATION(PluginColorUtil.NORTH_PANEL_BG_1, PluginColorUtil.NORTH_PANEL_BORDER_1, false),
    TASK_SELECTION(PluginColorUtil.NORTH_PANEL_BG_1, PluginColorUtil.NORTH_PANEL_BORDER_1, true),
    TASK_SOLVING(PluginColorUtil.NORTH_PANEL_BG_2, PluginColorUtil.NORTH_PANEL_BORDER_2, true),
    DEBUG(PluginColorUtil.NORTH_PANEL_BG_2, PluginColorUtil.NORTH_PANEL_BORDER_2, true);

    private final Color eastBackgroundColor;

    private final Color eastBorderColor;

    /**
     * Read by EastPanel to decide whether to build the avatar and name block.
     */
    private final boolean isAuthorized;

    NorthPanelVisualisationMode(Color eastBackgroundColor, Color eastBorderColor, boolean isAuthorized) {
        this.eastBackgroundColor = eastBackgroundColor;
        this.eastBorderColor = eastBorderColor;
        this.isAuthorized = isAuthorized;
    }

    public Color getEastBackgroundColor() {
        return eastBackgroundColor;
    }

    public Color getEastBorderColor() {
        return eastBorderColor;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }
}
