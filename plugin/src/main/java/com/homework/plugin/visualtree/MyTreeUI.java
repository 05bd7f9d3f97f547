package com.homework.plugin.visualtree;

import com.homework.plugin.ui.PluginImageUtil;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The task tree's UI: the plain Swing tree UI with the plug-in's own expand and collapse handle
 * icons.
 */
public class MyTreeUI extends BasicTreeUI {

    @Override
    protected void installDefaults() {
        // The look and feel's defaults are installed first, so the two icons set below replace its
        // handles.
        super.installDefaults();
        // Runs each time this UI is installed on a tree, so the images are fetched again then.
        Image expanded = PluginImageUtil.getTreeViewExpanded();
        Image collapsed = PluginImageUtil.getTreeViewCollapsed();
        // A missing image keeps the look and feel's handle instead.
        if (expanded != null) {
            setExpandedIcon(new ImageIcon(expanded));
        }
        if (collapsed != null) {
            setCollapsedIcon(new ImageIcon(collapsed));
        }
    }
}
