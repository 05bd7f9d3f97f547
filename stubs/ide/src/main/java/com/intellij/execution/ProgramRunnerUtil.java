// Stand-in for the IDE's ProgramRunnerUtil: starts a configuration; here it is recorded and printed.
package com.intellij.execution;

import com.intellij.execution.runners.ExecutionEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every run or debug the plug-in starts ends here. The stand-in does not run the program: it
 * keeps the environment (executor and configuration: main class, script, working folder) in
 * {@link #EXECUTED}, where a test can read it, and prints it.
 */
public final class ProgramRunnerUtil {
    public static final List<ExecutionEnvironment> EXECUTED = new CopyOnWriteArrayList<>();

    private ProgramRunnerUtil() {
    }

    /**
     * showSettings and assignNewId are ignored; the IDE honours both.
     */
    public static void executeConfiguration(ExecutionEnvironment environment, boolean showSettings, boolean assignNewId) {
        EXECUTED.add(environment);
        System.out.println("[ide] " + environment.getExecutor().getId() + " configuration: " + environment.getRunProfile());
    }
}
