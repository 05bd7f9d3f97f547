/*
 * Base class for the north strip's parts. Subclasses fill visualizationMap with one component per
 * mode; switching shows that mode's component and hides every other component in the map.
 */
package com.homework.plugin.northpanel;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public abstract class NorthPanelPart extends JPanel {

    protected Map<NorthPanelVisualisationMode, Component> visualizationMap = new HashMap<>();

    public void switchVisualisationMode(NorthPanelVisualisationMode visualisationMode) {
        for (NorthPanelVisualisationMode northPanelVisualisationMode : visualizationMap.keySet()) {
            visualizationMap.get(northPanelVisualisationMode).setVisible(visualisationMode == northPanelVisualisationMode);
        }
    }
}
