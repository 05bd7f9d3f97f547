// Stand-in for the IDE's UIUtil: the theme question and the panel background.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;

import javax.swing.UIManager;
import java.awt.Color;

public class UIUtil {

    public static boolean isUnderDarcula() {
        return !JBColor.isBright();
    }

    public static Color getPanelBackground() {
        return UIManager.getColor("Panel.background");
    }
}
