/*
 * Plain Swing tree node holding only a title; MyTreeCellRenderer draws it as an empty panel.
 */
package com.homework.plugin.visualtree;

import javax.swing.tree.DefaultMutableTreeNode;

public class ContainerNode extends DefaultMutableTreeNode {

    public ContainerNode(String title, boolean allowsChildren) {
        super(title, allowsChildren);
    }
}
