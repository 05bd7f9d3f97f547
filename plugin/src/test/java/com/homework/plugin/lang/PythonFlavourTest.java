/*
 * Checks the PyCharm flavour with its own signed-in project. Run and Debug must both target the
 * task's entry script, a task with no Python files must be refused with a message, and the files
 * tree must create and rename a script. The tests carry no order, so the run checks count from the
 * size of ProgramRunnerUtil.EXECUTED they find at the start, not from zero.
 */
package com.homework.plugin.lang;

import static com.homework.plugin.lang.FlavourTestSupport.openTask;
import static com.homework.plugin.lang.FlavourTestSupport.press;
import static com.homework.plugin.lang.FlavourTestSupport.taskFiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.task.Task;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.python.run.PythonRunConfiguration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Python flavour (PyCharm): run/debug of the entry script, files tree. */
class PythonFlavourTest {
    private static Project project;

    @BeforeAll
    static void start() {
        Messages.setTestAnswers();
        project = PluginTestSupport.startSignedIn("PyCharm");
    }

    @Test
    void runAndDebugStartTheEntryScript() {
        Task task = openTask("com.homework.python.task0101");
        // The entry script is the one named "task", not the first file (helper.py).
        String script = taskFiles().getTaskFilesRootPath(task).resolve("task.py").toString();
        int before = ProgramRunnerUtil.EXECUTED.size();
        press("Run");
        press("Debug");
        // Both presses are made before waiting, and the wait ends once exactly two new executions
        // are recorded.
        PluginTestSupport.waitFor(() -> ProgramRunnerUtil.EXECUTED.size() == before + 2);
        String[] executors = {"Run", "Debug"};
        for (int i = 0; i < 2; i++) {
            assertEquals(executors[i], ProgramRunnerUtil.EXECUTED.get(before + i).getExecutor().getId());
            // Compares full paths, so the script must be task.py under the task's files root.
            assertEquals(script, ((PythonRunConfiguration) ProgramRunnerUtil.EXECUTED.get(before + i).getRunProfile()).getScriptName());
        }
    }

    @Test
    void taskWithoutPythonFilesIsNotRun() {
        openTask("com.homework.task.task0101");
        int before = ProgramRunnerUtil.EXECUTED.size();
        press("Run");
        // Lets the Run action finish on the EDT before the count is compared; the count must not
        // have grown.
        PluginTestSupport.flushEdt();
        assertEquals(before, ProgramRunnerUtil.EXECUTED.size());
        // The error names the task by its title, not by its key.
        assertTrue(Messages.getShownMessages().contains("Error: No python files were detected in task Hello, World!"));
    }

    @Test
    void filesTreeCreatesScriptAndRenamesFileAndFolder() {
        FlavourTestSupport.createAndRename(project, openTask("com.homework.python.task0101"), "Script", "game", "game.py", "play.py", "box.py");
    }
}
