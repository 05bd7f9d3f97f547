// Stand-in for the IDE's QuickChangeLookAndFeel: switches the look and feel and redraws the windows.
package com.intellij.ide.actions;

import com.intellij.ide.ui.LafManager;

import javax.swing.UIManager;

public final class QuickChangeLookAndFeel {
    private QuickChangeLookAndFeel() {
    }

    public static void switchLafAndUpdateUI(LafManager lafManager, UIManager.LookAndFeelInfo lookAndFeelInfo, boolean async) {
        lafManager.setCurrentLookAndFeel(lookAndFeelInfo);
        lafManager.updateUI();
    }
}
