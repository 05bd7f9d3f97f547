// Stand-in for the IDE's InstalledPluginsTableModel: an empty model of the plug-ins page.
package com.intellij.ide.plugins;

import com.intellij.openapi.project.Project;

public class InstalledPluginsTableModel {
    public InstalledPluginsTableModel() {
    }

    public InstalledPluginsTableModel(Project project) {
    }
}
