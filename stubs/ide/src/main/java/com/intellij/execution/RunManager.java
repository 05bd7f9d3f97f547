// Stand-in for the IDE's RunManager: makes run configurations and knows the project's selected one.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class RunManager {
    private static final Map<Project, RunManager> INSTANCES = new WeakHashMap<>();

    private final Project project;
    private RunnerAndConfigurationSettings selected;

    private RunManager(Project project) {
        this.project = project;
    }

    public static RunManager getInstance(Project project) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(project, RunManager::new);
        }
    }

    /**
     * A new configuration from the factory; it is not added to the project's list.
     */
    public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
        RunConfiguration configuration = factory.createTemplateConfiguration(project);
        configuration.setName(name);
        return new RunnerAndConfigurationSettings(configuration);
    }

    /**
     * The selected configuration; until one is chosen, the project's own configuration, which runs
     * the project from its folder (as the IDE sets up for an opened solution).
     */
    public RunnerAndConfigurationSettings getSelectedConfiguration() {
        // The IDE gives null when nothing is selected; this method never does.
        if (selected == null) {
            selected = new RunnerAndConfigurationSettings(new RunConfigurationBase(project, null, project.getName()) {
                @Override
                public String toString() {
                    return "Project configuration '" + getName() + "', working folder " + project.getBasePath();
                }
            });
        }
        return selected;
    }
}
