/*
 * Tree node for one task level, labelled "identifier. title" and drawn with an icon loaded from
 * PluginImageUtil.getTreeViewDirectory(). Equality and hashing use only the level's title and
 * identifier. Nodes rebuilt from fresh data therefore match nodes from an earlier build when saved
 * expansion paths are restored.
 */
package com.homework.plugin.visualtree;

import com.homework.plugin.task.Level;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.project.Project;
import com.intellij.packageDependencies.ui.PackageDependenciesNode;

import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

public class LevelTreeNode extends PackageDependenciesNode implements Invisible, MyTreeMarker {

    private Level taskLevel;
    private boolean isVisible = true;
    /**
     * Each node loads its own icon instance when it is constructed.
     */
    private final Icon icon = new ImageIcon(PluginImageUtil.getTreeViewDirectory());

    public LevelTreeNode(@NotNull Project project, Level taskLevel) {
        super(project);
        this.taskLevel = taskLevel;
        // The label is fixed here; for identifier 3 and title "Loops" it reads "3. Loops".
        // setTaskLevel does not update it.
        setUserObject(taskLevel.getIdentifier() + ". " + taskLevel.getTitle());
    }

    public Icon getIcon() {
        return icon;
    }

    public Level getTaskLevel() {
        return taskLevel;
    }

    public void setTaskLevel(Level taskLevel) {
        // Replacing the level changes equals and hashCode, so do not do it while the node sits in
        // a hash-based collection.
        this.taskLevel = taskLevel;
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
     * переопределяем метод для Load Path - корректной индентификации элементов path
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LevelTreeNode that = (LevelTreeNode) o;
        // taskLevel, its title and its identifier must be non-null, or this comparison throws
        // NullPointerException.
        return taskLevel.getTitle().equals(that.taskLevel.getTitle()) && taskLevel.getIdentifier().equals(that.taskLevel.getIdentifier());
    }

    /**
     * переопределяем метод для корректного сохранения состояний дерева в Load Path
     */
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal nodes get equal hashes.
        return Objects.hash(taskLevel.getTitle(), taskLevel.getIdentifier());
    }
}
