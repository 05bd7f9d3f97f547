// Stand-in for the IDE's PythonConfigurationType: the type of Python run configurations.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

public class PythonConfigurationType {
    private static final PythonConfigurationType INSTANCE = new PythonConfigurationType();

    private final ConfigurationFactory factory = new ConfigurationFactory() {
        @Override
        public RunConfiguration createTemplateConfiguration(Project project) {
            return new PythonRunConfiguration(project, this);
        }
    };

    public static PythonConfigurationType getInstance() {
        return INSTANCE;
    }

    public ConfigurationFactory getFactory() {
        return factory;
    }
}
