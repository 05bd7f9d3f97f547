/*
 * Holds the plugin's shared theme colors, grouped by the panel that uses them. Each constant is a
 * JBColor pairing a light-theme hex value with a dark-theme hex value, and JBColor chooses between
 * them from the active theme whenever the color is used. Because the instances are static and
 * final, every component referring to a constant shares the same object, and switching themes
 * needs no reassignment. Several constants share one or both values with others, so editing one
 * hex value may leave look-alikes out of step.
 */
package com.homework.plugin.ui;

import com.intellij.ui.ColorUtil;
import com.intellij.ui.JBColor;

import java.awt.Color;

/**
 * Only static constants live here; each is created once when the class loads.
 */
public class PluginColorUtil {

    // ------- NORTH PANEL -------

    public static final Color NORTH_PANEL_BG_1 = new JBColor(ColorUtil.fromHex("#3E6DA2"), ColorUtil.fromHex("#3C3F41"));
    /**
     * Shares its light value with NORTH_PANEL_BG_1 but has its own dark value, so the two differ
     * only in the dark theme.
     */
    public static final Color NORTH_PANEL_BG_2 = new JBColor(ColorUtil.fromHex("#3E6DA2"), ColorUtil.fromHex("#2B2B2B"));
    public static final Color NORTH_PANEL_BG_3 = new JBColor(ColorUtil.fromHex("#2A436B"), ColorUtil.fromHex("#1F2021"));
    /**
     * The two border colors have the same light value and differ only in the dark theme.
     */
    public static final Color NORTH_PANEL_BORDER_1 = new JBColor(ColorUtil.fromHex("#39588B"), ColorUtil.fromHex("#323232"));
    public static final Color NORTH_PANEL_BORDER_2 = new JBColor(ColorUtil.fromHex("#39588B"), ColorUtil.fromHex("#1F2021"));
    /**
     * FOREGROUND_1 and FOREGROUND_2 hold identical pairs, so they look the same in both themes
     * unless one is edited.
     */
    public static final Color NORTH_PANEL_FOREGROUND_1 = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#DFE5EA"));
    public static final Color NORTH_PANEL_FOREGROUND_2 = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#DFE5EA"));
    /**
     * Its light value matches TASK_CARD_SELECTED_BORDER and DIALOG_BUTTON.
     */
    public static final Color NORTH_PANEL_TOGGLE_BUTTON = new JBColor(ColorUtil.fromHex("#4597F7"), ColorUtil.fromHex("#3C3F41"));

    // ------- TASK TREE -------

    public static final Color TASK_TREE_BG = new JBColor(ColorUtil.fromHex("#E5E5E5"), ColorUtil.fromHex("#1F2021"));
    /**
     * Quest and level nodes share a light value and are told apart only in the dark theme.
     */
    public static final Color TASK_TREE_QUEST_NODE = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#333637"));
    public static final Color TASK_TREE_LEVEL_NODE = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#2A2D2E"));
    public static final Color TASK_TREE_FONT = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#BBBBBB"));

    // ------ TASK LIST ------

    public static final Color TASK_CARD_BG = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#3C3F41"));
    /**
     * Background for a selected card; the unselected one is TASK_CARD_BG.
     */
    public static final Color TASK_CARD_SELECTED_BG = new JBColor(ColorUtil.fromHex("#EEF5FD"), ColorUtil.fromHex("#445254"));
    /**
     * Its light value equals TASK_CARD_BG's light value, so in the light theme an unselected
     * card's border blends into its background.
     */
    public static final Color TASK_CARD_BORDER = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#494c4f"));
    /**
     * Holds the same pair as DIALOG_BUTTON.
     */
    public static final Color TASK_CARD_SELECTED_BORDER = new JBColor(ColorUtil.fromHex("#4597F7"), ColorUtil.fromHex("#90F7FD"));
    public static final Color TASK_CARD_FONT_1 = new JBColor(ColorUtil.fromHex("#999999"), ColorUtil.fromHex("#BBBBBB"));
    public static final Color TASK_CARD_FONT_2 = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#FFFFFF"));
    /**
     * The same pair is reused by TASK_PREVIEW_VERTICAL_LINE and TASK_SOLVED_VERTICAL_LINE.
     */
    public static final Color TASK_CARD_VERTICAL_LINE = new JBColor(ColorUtil.fromHex("#D1D1D1"), ColorUtil.fromHex("#2C2E2F"));

    // ------ DIALOG -------

    public static final Color DIALOG_BUTTON = new JBColor(ColorUtil.fromHex("#4597F7"), ColorUtil.fromHex("#90F7FD"));
    /**
     * Its dark value equals DIALOG_BUTTON's dark value, so the two match only in the dark theme.
     */
    public static final Color DIALOG_BUTTON_FONT = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#90F7FD"));
    /**
     * Its dark value matches NORTH_PANEL_BG_2's dark value.
     */
    public static final Color DIALOG_BUTTON_FILLED_FONT = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#2B2B2B"));
    public static final Color DIALOG_BUTTON_BG = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#3C3F41"));
    /**
     * Both halves hold the same hex value, so this color does not change with the theme.
     */
    public static final Color DIALOG_BUTTON_DEFAULT = new JBColor(ColorUtil.fromHex("#3C3F41"), ColorUtil.fromHex("#3C3F41"));

    // ------ POPUP MENUS -------

    public static final Color POPUP_BORDER = new JBColor(ColorUtil.fromHex("#4597F7"), ColorUtil.fromHex("#606568"));
    public static final Color POPUP_BG = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#333637"));
    /**
     * Its light value matches TASK_CARD_SELECTED_BG's light value.
     */
    public static final Color POPUP_HOVER_BG = new JBColor(ColorUtil.fromHex("#EEF5FD"), ColorUtil.fromHex("#445154"));
    public static final Color POPUP_SEPARATOR = new JBColor(ColorUtil.fromHex("#D1D1D1"), ColorUtil.fromHex("#2B2B2B"));
    public static final Color POPUP_FONT = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#BBBBBB"));
    /**
     * The numbered popup fonts differ only in one half of their pair, e.g. POPUP_FONT and
     * POPUP_FONT_2 share their light value.
     */
    public static final Color POPUP_FONT_2 = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#DFE5EA"));
    public static final Color POPUP_FONT_3 = new JBColor(ColorUtil.fromHex("#999999"), ColorUtil.fromHex("#73777A"));
    public static final Color POPUP_FONT_4 = new JBColor(ColorUtil.fromHex("#999999"), ColorUtil.fromHex("#BBBBBB"));

    // ------ INPUT FIELD -------

    public static final Color INPUT_FIELD_BG = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#262A2D"));
    /**
     * Its dark value equals INPUT_FIELD_BG's dark value, so the border merges with the field in
     * the dark theme.
     */
    public static final Color INPUT_FIELD_BORDER = new JBColor(ColorUtil.fromHex("#C4C4C4"), ColorUtil.fromHex("#262A2D"));

    // ------ TASK PREVIEW PANEL -------

    public static final Color TASK_PREVIEW_BG_1 = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#3C3F41"));
    /**
     * The preview panel's two backgrounds are paired with each other for alternating areas within
     * the same panel.
     */
    public static final Color TASK_PREVIEW_BG_2 = new JBColor(ColorUtil.fromHex("#F9F9F9"), ColorUtil.fromHex("#333637"));
    public static final Color TASK_PREVIEW_VERTICAL_LINE = new JBColor(ColorUtil.fromHex("#D1D1D1"), ColorUtil.fromHex("#2C2E2F"));
    public static final Color TASK_PREVIEW_BORDER_LINE = new JBColor(ColorUtil.fromHex("#E8E8E8"), ColorUtil.fromHex("#262728"));
    public static final Color TASK_PREVIEW_FONT_1 = new JBColor(ColorUtil.fromHex("#999999"), ColorUtil.fromHex("#BBBBBB"));
    public static final Color TASK_PREVIEW_FONT_2 = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#DFE5EA"));
    public static final Color TASK_PREVIEW_FONT_3 = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#BBBBBB"));
    public static final Color TASK_PREVIEW_FONT_4 = new JBColor(ColorUtil.fromHex("#6E6E6E"), ColorUtil.fromHex("#BBBBBB"));

    // ------ SOLVED TASK PANEL -------

    public static final Color TASK_SOLVED_BG_1 = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#3C3F41"));
    /**
     * The solved panel repeats the preview panel's backgrounds and lines exactly, so changing one
     * panel's values does not change the other.
     */
    public static final Color TASK_SOLVED_BG_2 = new JBColor(ColorUtil.fromHex("#F9F9F9"), ColorUtil.fromHex("#333637"));
    public static final Color TASK_SOLVED_VERTICAL_LINE = new JBColor(ColorUtil.fromHex("#D1D1D1"), ColorUtil.fromHex("#2C2E2F"));
    public static final Color TASK_SOLVED_BORDER_LINE = new JBColor(ColorUtil.fromHex("#E8E8E8"), ColorUtil.fromHex("#262728"));
    public static final Color TASK_SOLVED_FONT_1 = new JBColor(ColorUtil.fromHex("#999999"), ColorUtil.fromHex("#BBBBBB"));
    /**
     * Unlike TASK_PREVIEW_FONT_2, its dark value differs; FONT_3 differs from its preview
     * counterpart in the same way.
     */
    public static final Color TASK_SOLVED_FONT_2 = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#D2DBE2"));
    public static final Color TASK_SOLVED_FONT_3 = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#DFE5EA"));
    public static final Color TASK_SOLVED_FONT_4 = new JBColor(ColorUtil.fromHex("#6E6E6E"), ColorUtil.fromHex("#BBBBBB"));

    // ------ CONDITION PANEL -------

    public static final Color CONDITION_BG = new JBColor(ColorUtil.fromHex("#FFFFFF"), ColorUtil.fromHex("#3C3F41"));
    public static final Color CONDITION_FAILED_BG = new JBColor(ColorUtil.fromHex("#FFEFEF"), ColorUtil.fromHex("#3C3434"));
    public static final Color CONDITION_SUCCESS_BG = new JBColor(ColorUtil.fromHex("#DFF7DF"), ColorUtil.fromHex("#404e44"));
    public static final Color CONDITION_FONT_1 = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#DFE5EA"));
    public static final Color CONDITION_FONT_2 = new JBColor(ColorUtil.fromHex("#000000"), ColorUtil.fromHex("#BBBBBB"));
    /**
     * The same hex value is used for both themes, so failure text keeps one color.
     */
    public static final Color CONDITION_FAILED_FONT = new JBColor(ColorUtil.fromHex("#FF5A60"), ColorUtil.fromHex("#FF5A60"));
    /**
     * Unlike the failed font, the success font has distinct light and dark values.
     */
    public static final Color CONDITION_SUCCESS_FONT = new JBColor(ColorUtil.fromHex("#52BE52"), ColorUtil.fromHex("#5Fd65F"));

}
