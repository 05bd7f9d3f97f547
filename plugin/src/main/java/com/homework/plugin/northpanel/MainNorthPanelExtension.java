/*
 * Supplies the IDE's root-pane north extension. createComponent registers this instance with
 * NorthPanelHolder and builds a 64 px tall BorderLayout strip from the west, central and east
 * parts. All three parts start in UIRepaintService's current mode and are registered with that
 * service so it can switch them later. The built strip is kept so hide and show can toggle its
 * visibility; both throw NullPointerException if called before createComponent.
 */
package com.homework.plugin.northpanel;

import com.homework.plugin.service.NorthPanelHolder;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.ui.PluginColorUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeRootPaneNorthExtension;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MainNorthPanelExtension implements IdeRootPaneNorthExtension {

    /**
     * Holds only the most recently built strip; another createComponent call replaces it.
     */
    private JPanel myComponent = null;

    @Nullable
    @Override
    public JComponent createComponent(@NotNull Project project, boolean b) {
        ApplicationManager.getApplication().getService(NorthPanelHolder.class).setNorthPanel(this);
        return getMainPanel();
    }

    private JComponent getMainPanel() {
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        NorthPanelVisualisationMode currentVisualisationMode = repaintService.getCurrentVisualisationMode();
        JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
        NorthPanelPart westPanel = new WestPanel(currentVisualisationMode);
        NorthPanelPart centralPanel = new CentralPanel(currentVisualisationMode);
        NorthPanelPart eastPanel = new EastPanel(currentVisualisationMode);
        repaintService.registerNorthPanelPart(westPanel);
        repaintService.registerNorthPanelPart(centralPanel);
        repaintService.registerNorthPanelPart(eastPanel);
        mainPanel.add(westPanel, BorderLayout.WEST);
        mainPanel.add(centralPanel, BorderLayout.CENTER);
        mainPanel.add(eastPanel, BorderLayout.EAST);
        // Keeps the width the layout computes and fixes the height at 64 to match the part panels.
        mainPanel.setPreferredSize(new Dimension((int) mainPanel.getPreferredSize().getWidth(), 64));
        mainPanel.setBackground(PluginColorUtil.NORTH_PANEL_BG_1);
        myComponent = mainPanel;
        return myComponent;
    }

    public void hide() {
        myComponent.setVisible(false);

    }

    public void show() {
        myComponent.setVisible(true);
    }

    @Override
    @NotNull
    public String getKey() {
        // Constant key returned to the platform for this extension.
        return "S";
    }
}
