/*
 * A tree row for one quest, drawn with the directory image. Other code hides or shows it through
 * the Invisible flag, and it keeps only the quest's title, not the quest itself.
 */
package com.homework.plugin.visualtree;

import com.homework.plugin.task.Quest;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.project.Project;
import com.intellij.packageDependencies.ui.PackageDependenciesNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

/**
 * Tree row for one quest; its text is the quest title.
 */
public class QuestTreeNode extends PackageDependenciesNode implements Invisible, MyTreeMarker {

    private boolean isVisible = true;
    /**
     * Built once per node, so every getIcon call returns the same Icon.
     */
    private final Icon icon = new ImageIcon(PluginImageUtil.getTreeViewDirectory());

    public QuestTreeNode(@NotNull Project project, Quest quest) {
        super(project);
        setUserObject(quest.getTitle());
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
