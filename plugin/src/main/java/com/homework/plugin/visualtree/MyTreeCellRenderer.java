/*
 * Chooses a cell component by node type. Container nodes become an empty JPanel so the node shows
 * nothing. Quest and level nodes become a SimpleColoredComponent with icon, label, a bottom line
 * in the tree background colour, and a 13-point font that is bold for quests. Task nodes supply
 * their own component, and any other value falls back to a new DefaultTreeCellRenderer. The
 * selected and focus flags reach only that fallback.
 */
package com.homework.plugin.visualtree;

import com.homework.plugin.ui.PluginColorUtil;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Рендерер прорисовки ячеек
 */
public class MyTreeCellRenderer implements TreeCellRenderer {

    /**
     * Inner padding: 2 pixels above and 1 below the content.
     */
    private Border emptyBorder = BorderFactory.createEmptyBorder(2,0,1,0);
    /**
     * A 1-pixel bottom line drawn in the tree background colour, which separates adjacent rows.
     */
    private MatteBorder matteBorder = BorderFactory.createMatteBorder(
        0, 0, 1, 0, PluginColorUtil.TASK_TREE_BG
    );
    /**
     * The matte line is outside and the padding inside, giving 2 pixels of space at the top and 2
     * at the bottom.
     */
    private Border border = BorderFactory.createCompoundBorder(matteBorder, emptyBorder);

    public MyTreeCellRenderer() {
        super();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof ContainerNode) {
            // Так, чтобы не отображался узел
            return new JPanel();
        } else if (value instanceof QuestTreeNode) {
            // A row height of zero makes JTree size each row from the preferred height of its
            // renderer component.
            tree.setRowHeight(0);

            QuestTreeNode node = (QuestTreeNode) value;
            // A new component is built on every call; none is cached between rows.
            SimpleColoredComponent component = new SimpleColoredComponent();
            component.setIcon(node.getIcon());
            component.append(node.toString());
            component.setBorder(border);
            component.setBackground(PluginColorUtil.TASK_TREE_QUEST_NODE);
            component.setForeground(PluginColorUtil.TASK_TREE_FONT);
            component.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 13f));
            return component;
        } else if (value instanceof LevelTreeNode) {
            tree.setRowHeight(0);

            LevelTreeNode node = (LevelTreeNode) value;
            SimpleColoredComponent component = new SimpleColoredComponent();
            component.setIcon(node.getIcon());
            component.append(node.toString());
            component.setBorder(border);
            component.setBackground(PluginColorUtil.TASK_TREE_LEVEL_NODE);
            component.setForeground(PluginColorUtil.TASK_TREE_FONT);
            component.setFont(JBUI.Fonts.label().deriveFont(13f));
            return component;
        } else if (value instanceof TaskTreeNode) {
            tree.setRowHeight(0);

            TaskTreeNode taskTreeNode = (TaskTreeNode) value;
            // The node owns this component, so its look is decided in TaskTreeNode, not here.
            return taskTreeNode.getComponent();

        } else {
            // A new default renderer is created for each such call.
            DefaultTreeCellRenderer rendererComponent = new DefaultTreeCellRenderer();
            return rendererComponent.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }
    }

}
