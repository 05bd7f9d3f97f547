// Stand-in for the IDE's RunnerAndConfigurationSettings: a run configuration as the run manager holds it.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

public class RunnerAndConfigurationSettings {
    private final RunConfiguration configuration;

    RunnerAndConfigurationSettings(RunConfiguration configuration) {
        this.configuration = configuration;
    }

    public RunConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        return configuration.toString();
    }
}
