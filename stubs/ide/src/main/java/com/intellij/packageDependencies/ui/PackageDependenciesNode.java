// Stand-in for the IDE's PackageDependenciesNode: a tree node of a project, shown by its user object.
package com.intellij.packageDependencies.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class PackageDependenciesNode extends DefaultMutableTreeNode {

    /**
     * The project is ignored here.
     */
    public PackageDependenciesNode(Project project) {
    }

    public Icon getIcon() {
        return null;
    }
}
