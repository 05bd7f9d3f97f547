/*
 * Draws each tree row as a SimpleColoredComponent with an icon and the node's user-object text.
 * File nodes use the icon cached in FileNode, and directory nodes all share the package icon.
 */
package com.homework.plugin.toolwindow.filestree;

import com.intellij.icons.AllIcons;
import com.intellij.ui.SimpleColoredComponent;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class TaskFileCellRenderer implements TreeCellRenderer{
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Values that are neither FileNode nor DirectoryNode get null back.
        Component component = null;
        if(value instanceof FileNode fileNode){
            // A new component is made on every call; the selected, expanded and focus flags play
            // no part in how it looks.
            SimpleColoredComponent fileRendererComponent = new SimpleColoredComponent();
            fileRendererComponent.setIcon(fileNode.getIcon());
            fileRendererComponent.append(fileNode.getUserObject().toString());
            component = fileRendererComponent;
        }
        else if(value instanceof DirectoryNode directoryNode){
            SimpleColoredComponent directoryRendererComponent = new SimpleColoredComponent();
            directoryRendererComponent.setIcon(AllIcons.Nodes.Package);
            directoryRendererComponent.append(directoryNode.getUserObject().toString());
            component = directoryRendererComponent;
        }
        return component;
    }
}
