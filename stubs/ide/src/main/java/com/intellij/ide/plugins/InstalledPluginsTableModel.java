// Stand-in for the IDE's InstalledPluginsTableModel: an empty model of the plug-ins page.
package com.intellij.ide.plugins;

public class InstalledPluginsTableModel {
    public InstalledPluginsTableModel() {
    }
}
