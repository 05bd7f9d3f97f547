// Stand-in for the IDE's IdeRootPaneNorthExtension: a bar placed at the top of each project frame.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public interface IdeRootPaneNorthExtension {
    JComponent createComponent(Project project, boolean isDocked);

    String getKey();
}
