package com.homework.plugin.lang;

import static com.homework.plugin.lang.FlavourTestSupport.openTask;
import static com.homework.plugin.lang.FlavourTestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.homework.plugin.PluginTestSupport;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 6, C# flavour (Rider): run and debug start the selected configuration; files tree (jobs 8, 16). */
class RiderFlavourTest {
    private static Project project;

    @BeforeAll
    static void start() {
        Messages.setTestAnswers();
        project = PluginTestSupport.startSignedIn("Rider");
    }

    @Test
    void runAndDebugStartTheSelectedConfiguration() {
        openTask("com.homework.task.task0101");
        int before = ProgramRunnerUtil.EXECUTED.size();
        press("Run");
        press("Debug");
        PluginTestSupport.waitFor(() -> ProgramRunnerUtil.EXECUTED.size() == before + 2);
        String[] executors = {"Run", "Debug"};
        for (int i = 0; i < 2; i++) {
            assertEquals(executors[i], ProgramRunnerUtil.EXECUTED.get(before + i).getExecutor().getId());
            assertEquals(RunManager.getInstance(project).getSelectedConfiguration().getConfiguration(),
                    ProgramRunnerUtil.EXECUTED.get(before + i).getRunProfile());
        }
    }

    @Test
    void filesTreeCreatesScriptAndRenamesFileAndFolder() {
        // Reopening a task also moves the previous task's folder out of the solution (needs its model entity).
        FlavourTestSupport.createAndRename(project, openTask("com.homework.task.task0101"), "Script", "game", "game.py", "Program.cs", "Box.cs");
    }
}
