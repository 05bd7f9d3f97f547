// Stand-in for the IDE's ProjectEntityView: a solution view item for a project model entity.
package com.jetbrains.rider.projectView;

import com.intellij.openapi.project.Project;
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity;

public class ProjectEntityView implements ProjectElementView {
    private final ProjectModelEntity entity;

    public ProjectEntityView(Project project, ProjectModelEntity entity) {
        this.entity = entity;
    }

    @Override
    public String toString() {
        return "entity " + entity;
    }
}
