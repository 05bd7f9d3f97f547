// Stand-in for the IDE's ExecutionEnvironment: what is to be started and how.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;

public class ExecutionEnvironment {
    private final Executor executor;
    private final RunProfile runProfile;
    private final RunnerAndConfigurationSettings settings;

    ExecutionEnvironment(Executor executor, RunProfile runProfile, RunnerAndConfigurationSettings settings) {
        this.executor = executor;
        this.runProfile = runProfile;
        this.settings = settings;
    }

    public Executor getExecutor() {
        return executor;
    }

    public RunProfile getRunProfile() {
        return runProfile;
    }

    public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
        return settings;
    }

    @Override
    public String toString() {
        return executor.getId() + ": " + runProfile;
    }
}
