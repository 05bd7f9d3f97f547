// Stand-in for the IDE's ApplicationConfigurationType: the type of Java application run configurations.
package com.intellij.execution.application;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

public class ApplicationConfigurationType {
    private static final ApplicationConfigurationType INSTANCE = new ApplicationConfigurationType();

    private final ConfigurationFactory factory = new ConfigurationFactory() {
        @Override
        public RunConfiguration createTemplateConfiguration(Project project) {
            return new ApplicationConfiguration("", project, this);
        }
    };

    public static ApplicationConfigurationType getInstance() {
        return INSTANCE;
    }

    public ConfigurationFactory getFactory() {
        return factory;
    }
}
