// Stand-in for the IDE's UISettings: interface switches; the project frames apply them (main menu shown or hidden).
package com.intellij.ide.ui;

import com.intellij.openapi.wm.impl.IdeFrameImpl;

public class UISettings {
    private static final UISettings INSTANCE = new UISettings();

    private volatile boolean showMainMenu = true;

    public static UISettings getInstance() {
        return INSTANCE;
    }

    public boolean getShowMainMenu() {
        return showMainMenu;
    }

    public void setShowMainMenu(boolean showMainMenu) {
        this.showMainMenu = showMainMenu;
    }

    /**
     * These three setters ignore their value, unlike the IDE's UISettings, which stores each
     * switch.
     */
    public void setShowMainToolbar(boolean showMainToolbar) {
    }

    public void setShowNavigationBar(boolean showNavigationBar) {
    }

    public void setLeftHorizontalSplit(boolean leftHorizontalSplit) {
    }

    /** The open frames apply the settings. */
    public void fireUISettingsChanged() {
        IdeFrameImpl.applyUISettingsToAll();
    }
}
