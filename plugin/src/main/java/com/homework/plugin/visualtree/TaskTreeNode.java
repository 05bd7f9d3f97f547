package com.homework.plugin.visualtree;

import com.homework.plugin.task.Task;
import com.intellij.openapi.project.Project;
import com.intellij.packageDependencies.ui.PackageDependenciesNode;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Tree row for one task, drawn as its task card. The card is built on first use and kept, so
 * each node registers its card's listeners once.
 */
public class TaskTreeNode extends PackageDependenciesNode implements Invisible, MyTreeMarker {

    private final Task task;
    private boolean isVisible = true;
    /**
     * Null until getComponent is first called.
     */
    private Component component;

    public TaskTreeNode(@NotNull Project project, Task task) {
        super(project);
        this.task = task;
        // The user object is only the title; MyTree's press handler reads the Task from the task
        // field instead.
        setUserObject(task.getTitle());
    }

    public Task getTask() {
        return task;
    }

    public Component getComponent() {
        if (component == null) {
            // Built once per node; a node made by a later rebuild builds its own card.
            component = new TaskCardBuilder().getTaskCard(task);
        }
        return component;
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
