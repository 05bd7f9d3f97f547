// Stand-in for the IDE's LafManager: the look and feel in use (see laf.LafManagerImpl).
package com.intellij.ide.ui;

import com.intellij.ide.ui.laf.LafManagerImpl;

import javax.swing.UIManager;

public abstract class LafManager {
    public static LafManager getInstance() {
        return LafManagerImpl.getInstanceImpl();
    }

    public abstract UIManager.LookAndFeelInfo[] getInstalledLookAndFeels();

    public abstract UIManager.LookAndFeelInfo getCurrentLookAndFeel();

    public abstract void setCurrentLookAndFeel(UIManager.LookAndFeelInfo lookAndFeelInfo);

    /** Redraws every window with the current look and feel. */
    public abstract void updateUI();
}
