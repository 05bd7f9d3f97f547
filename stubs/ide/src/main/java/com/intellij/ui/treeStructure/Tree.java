// Stand-in for the IDE's Tree: a plain Swing tree that starts with an empty default model.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class Tree extends JTree {

    public Tree() {
        super(new DefaultTreeModel(null));
    }
}
