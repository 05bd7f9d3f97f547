/*
 * Checks the Rider flavour, signed in with the C# learner's key, which opens the task project as a
 * solution during start. One test goes through the whole flow of a C# task: opening it, failing
 * and then passing validation on the server, and showing the correct solution as a diff. The
 * others check that Run and Debug start the configuration the RunManager has selected, and check
 * the files tree. The tests carry no order, so the run test counts new executions from the size it
 * finds at the start.
 */
package com.homework.plugin.lang;

import static com.homework.plugin.lang.FlavourTestSupport.openTask;
import static com.homework.plugin.lang.FlavourTestSupport.press;
import static com.homework.plugin.lang.FlavourTestSupport.taskFiles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.service.CorrectSolutionService;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.TaskValidationService;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.task.Quest;
import com.homework.plugin.task.Task;
import com.intellij.diff.DiffManager;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * C# flavour (Rider), signed in as the C# learner: the task project opens as a solution,
 * a C# task opens, validates and compares; run and debug start the selected configuration; files
 * tree.
 */
class RiderFlavourTest {
    /**
     * The C# task that every test here opens.
     */
    private static final String HELLO = "com.homework.csharp.task0101";
    private static Project project;

    @BeforeAll
    static void start() {
        Messages.setTestAnswers();
        // Returns once CSharpSdkService has opened the task project from its .csproj.
        project = PluginTestSupport.startSignedIn("Rider", "carol-secret-key-0003");
    }

    @Test
    void csharpTaskOpensValidatesAndShowsCorrectSolution() throws IOException {
        // The C# quest is the only one whose identifier is UNKNOWN, and it must still reach the
        // tree with its own title.
        assertEquals("C# Basics", PluginTestSupport.service(TaskDispatcher.class).getTaskTree().getQuestList().stream()
                .filter(quest -> quest.getIdentifier() == Quest.QuestIdentifier.UNKNOWN).findFirst().orElseThrow().getTitle());
        Task task = openTask(HELLO);
        // Opening the task must write Program.cs under the folders made from the key's parts,
        // inside the project's source-files path.
        Path program = PluginTestSupport.service(PluginProjectService.class).getSourceFilesPath().resolve("com/homework/csharp/task0101/Program.cs");
        assertTrue(Files.exists(program));
        // The files tree labels the task folder by the key's last part, task0101.
        assertEquals("task0101", taskFiles().getPackageNameForTreeView(taskFiles().getTaskFilesRootVirtualFile(task)));

        PluginTestSupport.onEdt(() -> PluginTestSupport.service(TaskValidationService.class).validateTask(task));
        // The first validation runs against the untouched Program.cs, so the server records the
        // task as IN_PROGRESS, not solved.
        PluginTestSupport.waitFor(() -> "IN_PROGRESS".equals(PluginTestSupport.server().getTaskStatus("carol", HELLO)));
        // the server's status changes before the plug-in has the answer: wait until the result is shown
        PluginTestSupport.waitFor(() -> !FlavourTestSupport.find(JLabel.class, label -> label.getText().contains("Program.cs must print"),
                (Component) PluginTestSupport.service(UIRepaintService.class).getConditionPanel()).isEmpty());
        // Swaps the placeholder comment for the print that the task's condition asks for, so the
        // second validation can pass.
        Files.writeString(program, Files.readString(program).replace("// print the greeting here", "Console.WriteLine(\"Hello, C#!\");"));
        PluginTestSupport.onEdt(() -> PluginTestSupport.service(TaskValidationService.class).validateTask(task));
        // The task counts as solved only once the server reports SOLVED for this learner.
        PluginTestSupport.waitFor(() -> "SOLVED".equals(PluginTestSupport.server().getTaskStatus("carol", HELLO)));

        PluginTestSupport.onEdt(() -> PluginTestSupport.service(CorrectSolutionService.class).showCorrectSolution());
        // DiffManager.SHOWN fills once a diff is shown, which is how showCorrectSolution presents
        // the answer.
        PluginTestSupport.waitFor(() -> !DiffManager.SHOWN.isEmpty());
    }

    @Test
    void runAndDebugStartTheSelectedConfiguration() {
        openTask(HELLO);
        int before = ProgramRunnerUtil.EXECUTED.size();
        press("Run");
        press("Debug");
        PluginTestSupport.waitFor(() -> ProgramRunnerUtil.EXECUTED.size() == before + 2);
        String[] executors = {"Run", "Debug"};
        for (int i = 0; i < 2; i++) {
            assertEquals(executors[i], ProgramRunnerUtil.EXECUTED.get(before + i).getExecutor().getId());
            // Both executions must use the very configuration the RunManager has selected, not one
            // built for the task.
            assertEquals(RunManager.getInstance(project).getSelectedConfiguration().getConfiguration(),
                    ProgramRunnerUtil.EXECUTED.get(before + i).getRunProfile());
        }
    }

    @Test
    void filesTreeCreatesScriptAndRenamesFileAndFolder() {
        // Reopening a task also moves the previous task's folder out of the solution (needs its model entity).
        FlavourTestSupport.createAndRename(project, openTask(HELLO), "Script", "game", "game.cs", "Greeter.cs", "Box.cs");
    }
}
