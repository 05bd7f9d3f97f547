// Stand-in for the IDE's ProjectManager: the open projects (the work is done by ex.ProjectManagerEx).
package com.intellij.openapi.project;

import com.intellij.openapi.project.ex.ProjectManagerEx;

public abstract class ProjectManager {
    public static ProjectManager getInstance() {
        return ProjectManagerEx.getInstanceEx();
    }

    public abstract Project[] getOpenProjects();

    /** The listener hears only about the given project. */
    public abstract void addProjectManagerListener(Project project, ProjectManagerListener listener);

    public abstract void removeProjectManagerListener(Project project, ProjectManagerListener listener);

    /** Opens the project folder at the path in a new frame. */
    public abstract Project loadAndOpenProject(String filePath);
}
