/*
 * Adjusts the IDE's own look to suit the plugin: the color theme, the main menu, the toolbar, the
 * navigation bar, and the plugin's north panel. setUpPluginInterface reads the stored user
 * settings and calls the theme, bar and panel methods from them. The other public methods can be
 * called on their own to restore the bars, switch the theme, or disable the plugin and restart.
 */
package com.homework.plugin.service;

import com.homework.plugin.log.LoggerService;
import com.homework.plugin.northpanel.MainNorthPanelExtension;
import com.intellij.ide.actions.QuickChangeLookAndFeel;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.ui.LafManager;
import com.intellij.ide.ui.UISettings;
import com.intellij.ide.ui.laf.LafManagerImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.NullUtils;
import com.intellij.ui.JBColor;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * This Service provide an API to change IntelliJ IDEA interface.
 */
public final class IdeaInterfaceService {
    /**
     * Static, so it is resolved when the class loads, and the logger service must already be
     * available at that point.
     */
    private static final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    /**
     * This method used for setting up PyCharm's interface for {journey.plugin}
     */
    public void setUpPluginInterface() {
        UserSettingsService userSettingsService = ApplicationManager.getApplication().getService(UserSettingsService.class);

        switchColorScheme(userSettingsService.getUserSettings().isLightTheme());

        // Novice mode hides the IDE bars and always shows the north panel, ignoring the stored
        // panel preference. Outside novice mode the bars are left as they are.
        if (userSettingsService.getUserSettings().isNoviceMode()) {
            hideIdeaNavBars();
            setNorthPanelShown(true);
        } else {
            setNorthPanelShown(userSettingsService.getUserSettings().isNorthPanelShown());
        }

        LOG.log(Level.INFO, "Plugin interface set.");
    }

    /**
     * This method used for disabling PyCharm's/IDEA's interface for {journey.plugin}
     */
    public void disablePluginInterface() {
        UISettings settingInstance = UISettings.getInstance();
        settingInstance.setShowMainMenu(true);
        settingInstance.setShowMainToolbar(true);
        settingInstance.setShowNavigationBar(true);
        LOG.log(Level.INFO, "Plugin interface disabled.");
    }

    /**
     * Disables "{journey}" plugin and restart IDEA
     */
    public void disablePlugin() {
        LOG.log(Level.INFO, "Plugin disabling...");
        // Disabling is keyed by the plugin id from the plugin properties. The IDE restart follows
        // so the disabled state takes effect.
        PluginManager.disablePlugin(ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("plugin.id"));
        ApplicationManager.getApplication().restart();
    }

    /**
     * Changes PyCharm's/IDEA's Look and Feel setting to light/dark
     */
    public void switchColorScheme(boolean lightTheme) {
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);

        // The theme lookup needs the LafManagerImpl API, so when another LafManager implementation
        // is present the call does nothing and logs nothing.
        if (LafManager.getInstance() instanceof LafManagerImpl) {
            LafManagerImpl lafManager = (LafManagerImpl) LafManager.getInstance();
            try {
                if (lightTheme) {
                    // The lookup can return null when no theme with that exact name is installed.
                    // Any exception thrown while switching is caught and logged below, so the IDE
                    // keeps its current theme.
                    UIManager.LookAndFeelInfo lightLaf = getLightLaf(lafManager);
                    QuickChangeLookAndFeel.switchLafAndUpdateUI(lafManager, lightLaf, false);
                    // The JBColor dark flag is set after the switch so colors that have light and
                    // dark variants match the new theme before the day/night toggle is repainted.
                    JBColor.setDark(false);
                    repaintService.repaintToggleDayNightContainer();
                } else {
                    UIManager.LookAndFeelInfo darkLaf = getDarkLaf(lafManager);
                    QuickChangeLookAndFeel.switchLafAndUpdateUI(lafManager, darkLaf, false);
                    JBColor.setDark(true);
                    repaintService.repaintToggleDayNightContainer();
                }
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Error during LaF switch.", e);
            }
        }
    }

    /**
     * This method used for hiding "ideally unnecessary" menu bars in PyCharm's/IDEA's interface
     */
    public void hideIdeaNavBars() {
        UISettings settingInstance = UISettings.getInstance();
        settingInstance.setShowMainMenu(false);
        settingInstance.setShowMainToolbar(false);
        settingInstance.setShowNavigationBar(false);
        // Firing the change event makes open IDE frames apply the new bar settings.
        settingInstance.fireUISettingsChanged();
    }

    /**
     * This method used for showing "ideally unnecessary" menu bars in PyCharm's interface
     */
    public void showIdeaNavBars() {
        UISettings settingInstance = UISettings.getInstance();
        settingInstance.setShowMainMenu(true);
        settingInstance.setShowMainToolbar(true);
        settingInstance.setShowNavigationBar(true);
        settingInstance.fireUISettingsChanged();
    }

    /**
     * This method used for showing/hiding {journey} plugin tool-window interface section
     */
    public void setNorthPanelShown(boolean northPanelShown) {
        MainNorthPanelExtension northPanel = ApplicationManager.getApplication()
                .getService(NorthPanelHolder.class).getNorthPanel();

        // The holder yields a null panel until one has been registered, and in that case the
        // requested state is simply not applied.
        if (NullUtils.notNull(northPanel)) {
            if (northPanelShown) {
                northPanel.show();
            } else {
                northPanel.hide();
            }
        }
    }

    private UIManager.LookAndFeelInfo getLightLaf(LafManagerImpl lafManager) {
        UIManager.LookAndFeelInfo[] installedLookAndFeels = lafManager.getInstalledLookAndFeels();
        // Looks the theme up by its exact display name and takes the first match.
        return Arrays.stream(installedLookAndFeels)
                .filter(lookAndFeelInfo -> lookAndFeelInfo.getName().equals("IntelliJ Light"))
                .findFirst()
                .orElse(null);
    }

    private UIManager.LookAndFeelInfo getDarkLaf(LafManagerImpl lafManager) {
        UIManager.LookAndFeelInfo[] installedLookAndFeels = lafManager.getInstalledLookAndFeels();
        return Arrays.stream(installedLookAndFeels)
                .filter(lookAndFeelInfo -> lookAndFeelInfo.getName().equals("Darcula"))
                .findFirst()
                .orElse(null);
    }
}
