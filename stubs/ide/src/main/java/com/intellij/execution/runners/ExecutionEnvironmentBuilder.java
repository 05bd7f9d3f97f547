// Stand-in for the IDE's ExecutionEnvironmentBuilder: pairs an executor with a configuration and starts it.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;

public class ExecutionEnvironmentBuilder {
    private final Executor executor;
    private final RunProfile runProfile;
    private final RunnerAndConfigurationSettings settings;

    private ExecutionEnvironmentBuilder(Executor executor, RunProfile runProfile, RunnerAndConfigurationSettings settings) {
        this.executor = executor;
        this.runProfile = runProfile;
        this.settings = settings;
    }

    public static ExecutionEnvironmentBuilder create(Executor executor, RunProfile runProfile) {
        return new ExecutionEnvironmentBuilder(executor, runProfile, null);
    }

    public static ExecutionEnvironmentBuilder create(Executor executor, RunnerAndConfigurationSettings settings) {
        return new ExecutionEnvironmentBuilder(executor, settings.getConfiguration(), settings);
    }

    public ExecutionEnvironment build() {
        return new ExecutionEnvironment(executor, runProfile, settings);
    }

    /**
     * Nothing runs: the environment is only handed to ProgramRunnerUtil to be recorded, whereas
     * the IDE finds a program runner and starts it.
     */
    public void buildAndExecute() throws ExecutionException {
        ProgramRunnerUtil.executeConfiguration(build(), false, true);
    }
}
