/*
 * Builds a borderless tabbed pane that puts the condition component in the first tab. A
 * style-check tab is added second only when the platform service reports IntelliJ. Tab titles and
 * tooltips are looked up as localized strings, and both components have their borders cleared.
 */
package com.homework.plugin.panel;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPlatform;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.lang.PluginPlatformService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.util.ui.JBUI;

import javax.swing.JComponent;

public class PanelContainer extends JBTabbedPane {

    public PanelContainer(JComponent conditionPanel, JComponent styleCheckPanel) {
        super();
        setBorder(JBUI.Borders.empty());
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        // The explicit index 0 keeps the condition tab first, whatever happens below.
        insertTab(localizer.getString("condition"), null, conditionPanel, localizer.getString("condition.show"), 0);

        PluginServiceProvider provider = ApplicationManager.getApplication().getService(PluginServiceProvider.class);
        PluginPlatformService pluginPlatformService = provider.getService(PluginPlatformService.class);
        // On any other platform the style-check component is never inserted, so the pane shows a
        // single tab.
        boolean intellijSpecificFeatures = pluginPlatformService.getPluginPlatform() == PluginPlatform.INTELLIJ;
        if (intellijSpecificFeatures) {
            insertTab(localizer.getString("style.check"), null, styleCheckPanel, localizer.getString("style.check.show"), 1);
        }
        // Borders are cleared on both components after insertion, including a style-check
        // component that was not added as a tab.
        conditionPanel.setBorder(JBUI.Borders.empty());
        styleCheckPanel.setBorder(JBUI.Borders.empty());
    }

}
