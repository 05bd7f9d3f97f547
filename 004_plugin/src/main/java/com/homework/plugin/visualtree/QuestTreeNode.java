package com.homework.plugin.visualtree;

import com.homework.plugin.task.Quest;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.project.Project;
import com.intellij.packageDependencies.ui.PackageDependenciesNode;

import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

/**
 * Tree row for one quest; its text is the quest title.
 */
public class QuestTreeNode extends PackageDependenciesNode implements Invisible, MyTreeMarker {

    private final Quest quest;
    private boolean isVisible = true;
    private final Icon icon = new ImageIcon(PluginImageUtil.getTreeViewDirectory());

    public QuestTreeNode(@NotNull Project project, Quest quest) {
        super(project);
        this.quest = quest;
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

    /**
     * Equal by identifier and title, so saved expansion paths still match nodes rebuilt by
     * refreshRoot.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuestTreeNode that = (QuestTreeNode) o;
        return quest.getIdentifier() == that.quest.getIdentifier() && Objects.equals(quest.getTitle(), that.quest.getTitle());
    }

    @Override
    public int hashCode() {
        return Objects.hash(quest.getIdentifier(), quest.getTitle());
    }
}
