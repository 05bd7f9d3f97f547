// Stand-in for the IDE's ExecutionEnvironment: what is to be started and how.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;

public class ExecutionEnvironment {
    private final Executor executor;
    private final RunProfile runProfile;

    /**
     * The settings are dropped; the IDE's environment returns them from
     * getRunnerAndConfigurationSettings.
     */
    ExecutionEnvironment(Executor executor, RunProfile runProfile, RunnerAndConfigurationSettings settings) {
        this.executor = executor;
        this.runProfile = runProfile;
    }

    public Executor getExecutor() {
        return executor;
    }

    public RunProfile getRunProfile() {
        return runProfile;
    }

    @Override
    public String toString() {
        return executor.getId() + ": " + runProfile;
    }
}
