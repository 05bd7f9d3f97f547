// Stand-in for the IDE's LafManagerImpl: two themes, "IntelliJ Light" and "Darcula", both Swing's Metal look with light or dark colours.
package com.intellij.ide.ui.laf;

import com.intellij.ide.ui.LafManager;

import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

/**
 * Offers only IntelliJ Light and Darcula, both drawn by Swing's Metal look in Ocean or dark
 * colours, whereas the IDE has more themes, each its own look and feel.
 */
public class LafManagerImpl extends LafManager {
    public static final String LIGHT = "IntelliJ Light";
    public static final String DARK = "Darcula";
    private static final LafManagerImpl INSTANCE = new LafManagerImpl();

    private final UIManager.LookAndFeelInfo[] installed = {
            new UIManager.LookAndFeelInfo(LIGHT, MetalLookAndFeel.class.getName()),
            new UIManager.LookAndFeelInfo(DARK, MetalLookAndFeel.class.getName())
    };
    private UIManager.LookAndFeelInfo current = installed[0];

    public static LafManagerImpl getInstanceImpl() {
        return INSTANCE;
    }

    @Override
    public UIManager.LookAndFeelInfo[] getInstalledLookAndFeels() {
        return installed.clone();
    }

    @Override
    public UIManager.LookAndFeelInfo getCurrentLookAndFeel() {
        return current;
    }

    /** Installs Metal with the light (Ocean) or dark colours of the chosen theme. */
    @Override
    public void setCurrentLookAndFeel(UIManager.LookAndFeelInfo lookAndFeelInfo) {
        if (lookAndFeelInfo == null) {
            throw new IllegalArgumentException("no look and feel given");
        }
        // Only the info's name picks the colours; its class name is ignored, so any name but
        // Darcula gets Ocean.
        MetalLookAndFeel.setCurrentTheme(DARK.equals(lookAndFeelInfo.getName()) ? new DarkTheme() : new OceanTheme());
        try {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        } catch (UnsupportedLookAndFeelException e) {
            throw new IllegalStateException(e);
        }
        current = lookAndFeelInfo;
        System.out.println("[ide] look and feel: " + lookAndFeelInfo.getName());
    }

    @Override
    public void updateUI() {
        for (Window window : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(window);
        }
    }

    private static final class DarkTheme extends DefaultMetalTheme {
        @Override
        public String getName() {
            return DARK;
        }

        @Override
        protected ColorUIResource getPrimary1() {
            return new ColorUIResource(0x6A, 0x8E, 0xB8);
        }

        @Override
        protected ColorUIResource getPrimary2() {
            return new ColorUIResource(0x4B, 0x6E, 0xAF);
        }

        @Override
        protected ColorUIResource getPrimary3() {
            return new ColorUIResource(0x3C, 0x3F, 0x41);
        }

        @Override
        protected ColorUIResource getSecondary1() {
            return new ColorUIResource(0x55, 0x58, 0x5A);
        }

        @Override
        protected ColorUIResource getSecondary2() {
            return new ColorUIResource(0x45, 0x48, 0x4A);
        }

        @Override
        protected ColorUIResource getSecondary3() {
            return new ColorUIResource(0x3C, 0x3F, 0x41);
        }

        @Override
        protected ColorUIResource getBlack() {
            return new ColorUIResource(0xBB, 0xBB, 0xBB);
        }

        @Override
        protected ColorUIResource getWhite() {
            return new ColorUIResource(0x2B, 0x2B, 0x2B);
        }
    }
}
