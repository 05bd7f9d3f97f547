/*
 * Holds one shared MainNorthPanelExtension reference that code can set and later fetch; it is null
 * until setNorthPanel is called.
 */
package com.homework.plugin.service;

import com.homework.plugin.northpanel.MainNorthPanelExtension;

public final class NorthPanelHolder {
    private MainNorthPanelExtension northPanel;

    public MainNorthPanelExtension getNorthPanel() {
        return northPanel;
    }

    public void setNorthPanel(MainNorthPanelExtension northPanel) {
        this.northPanel = northPanel;
    }
}
