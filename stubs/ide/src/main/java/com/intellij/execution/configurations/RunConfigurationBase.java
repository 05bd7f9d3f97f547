// Stand-in for the IDE's RunConfigurationBase: name, project and factory of a run configuration.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class RunConfigurationBase implements RunConfiguration {
    private final Project project;
    private String name;

    /**
     * The factory is dropped here; the IDE keeps it for getFactory.
     */
    protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
        this.project = project;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " '" + name + "'";
    }
}
