// Stand-in for the IDE's UISettings: interface switches; the project frames apply them (main menu shown or hidden).
package com.intellij.ide.ui;

import com.intellij.openapi.wm.impl.IdeFrameImpl;

public class UISettings {
    private static final UISettings INSTANCE = new UISettings();

    private volatile boolean showMainMenu = true;
    private volatile boolean showMainToolbar = true;
    private volatile boolean showNavigationBar = true;
    private volatile boolean leftHorizontalSplit;

    public static UISettings getInstance() {
        return INSTANCE;
    }

    public boolean getShowMainMenu() {
        return showMainMenu;
    }

    public void setShowMainMenu(boolean showMainMenu) {
        this.showMainMenu = showMainMenu;
    }

    public boolean getShowMainToolbar() {
        return showMainToolbar;
    }

    public void setShowMainToolbar(boolean showMainToolbar) {
        this.showMainToolbar = showMainToolbar;
    }

    public boolean getShowNavigationBar() {
        return showNavigationBar;
    }

    public void setShowNavigationBar(boolean showNavigationBar) {
        this.showNavigationBar = showNavigationBar;
    }

    public boolean getLeftHorizontalSplit() {
        return leftHorizontalSplit;
    }

    public void setLeftHorizontalSplit(boolean leftHorizontalSplit) {
        this.leftHorizontalSplit = leftHorizontalSplit;
    }

    /** The open frames apply the settings. */
    public void fireUISettingsChanged() {
        IdeFrameImpl.applyUISettingsToAll();
    }
}
