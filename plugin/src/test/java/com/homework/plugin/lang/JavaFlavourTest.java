/*
 * Checks the plug-in in the IntelliJ IDEA flavour against one signed-in project that every test
 * shares, in the order set by @Order. The order matters. Test 1 expects no project SDK before it
 * adds one. Test 2 counts runs from zero in ProgramRunnerUtil.EXECUTED. Later tests open task0102
 * again and overwrite its Solution.java. Test 6 expects exactly one editor annotation in all, so
 * no file opened earlier may contain a flagged call. Tasks are opened, files written and buttons
 * pressed through FlavourTestSupport, and IDE calls go through PluginTestSupport.onEdt.
 */
package com.homework.plugin.lang;

import static com.homework.plugin.lang.FlavourTestSupport.click;
import static com.homework.plugin.lang.FlavourTestSupport.find;
import static com.homework.plugin.lang.FlavourTestSupport.openTask;
import static com.homework.plugin.lang.FlavourTestSupport.press;
import static com.homework.plugin.lang.FlavourTestSupport.taskFiles;
import static com.homework.plugin.lang.FlavourTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.service.JavaRunConfiguration;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.service.UserSettingsService;
import com.homework.plugin.service.lang.SdkService;
import com.homework.plugin.service.lang.StyleCheckService;
import com.homework.plugin.task.Task;
import com.homework.plugin.toolwindow.filestree.DirectoryNode;
import com.homework.plugin.toolwindow.filestree.popup.DirectoryClickPopupMenu;
import com.homework.plugin.user.settings.LanguageSettingsVariant;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.ide.actions.newclass.CreateWithTemplatesDialogPanel;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Java flavour (IntelliJ IDEA): SDK set-up, run/debug, style check, files tree, editor check. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JavaFlavourTest {
    /**
     * First %s completes the package and second %s is the class body: String.format(CLASS,
     * "task0102", body) gives package com.homework.task.task0102 and puts body inside public class
     * Solution.
     */
    private static final String CLASS = "package com.homework.task.%s;\n\npublic class Solution {\n    %s\n}\n";
    /**
     * Set once in start and reused by every test, so files and run records build up from test to
     * test.
     */
    private static Project project;

    @BeforeAll
    static void start() {
        // Set before the sign-in so the property is in place when the plug-in first looks for an
        // SDK; test 1 then expects none to be set.
        System.setProperty("ide.sdks", "");
        Messages.setTestAnswers();
        project = PluginTestSupport.startSignedIn("IntelliJ IDEA");
    }

    @Test
    @Order(1)
    void sdkDownloadFailureIsHandledThenAnSdkNamedLikeSdkNameIsSet() {
        // No SDK in the IDE: the sign-in tries the download; the outside host is out of reach.
        PluginTestSupport.waitFor(() -> PluginTestSupport.server().getLogs().stream().anyMatch(log -> log.contains("Error during SDK setting")));
        // The failed download must leave the project without an SDK rather than half set up.
        assertNull(ProjectRootManager.getInstance(project).getProjectSdk());

        // Registers a JDK built from the running JVM's java.home under the name the assertion
        // below expects setUpSdk to choose.
        ProjectJdkTable.getInstance().addJdk(JavaSdk.getInstance().createJdk("homework-jdk", System.getProperty("java.home"), false));
        // setUpSdk runs on the EDT, where the IDE's project-root changes are made.
        PluginTestSupport.onEdt(() -> PluginTestSupport.service(PluginServiceProvider.class).getService(SdkService.class).setUpSdk(project));
        assertEquals("homework-jdk", ProjectRootManager.getInstance(project).getProjectSdk().getName());
    }

    @Test
    @Order(2)
    void runAndDebugStartTheTasksMainClass() {
        Task task = openTask("com.homework.task.task0102");
        // The main class is the task's class with a main method, not the first file.
        write(task, "Aid.java", "package com.homework.task.task0102;\n\nclass Aid {\n}\n");
        press("Run");
        // Waits for an absolute count of 1, so this must be the first test to run anything; the
        // later Debug press must bring the count to 2.
        PluginTestSupport.waitFor(() -> ProgramRunnerUtil.EXECUTED.size() == 1);
        press("Debug");
        PluginTestSupport.waitFor(() -> ProgramRunnerUtil.EXECUTED.size() == 2);
        String[] executors = {"Run", "Debug"};
        // Index 0 must be the Run execution and index 1 the Debug one. Both must start Solution,
        // not Aid, which was written just before.
        for (int i = 0; i < 2; i++) {
            assertEquals(executors[i], ProgramRunnerUtil.EXECUTED.get(i).getExecutor().getId());
            assertEquals("com.homework.task.task0102.Solution",
                    ((JavaRunConfiguration) ProgramRunnerUtil.EXECUTED.get(i).getRunProfile()).getMainClassName());
        }
    }

    @Test
    @Order(3)
    void styleCheckListsViolationAndPassesCleanFile() {
        Task task = openTask("com.homework.task.task0102");
        // The unbraced if in max is what the short configuration still reports.
        write(task, "Solution.java", String.format(CLASS, "task0102", "static int max(int a, int b) {\n        if (a > b) return a;\n        return b;\n    }"));
        press("Analyze");
        // The joined label texts are passed as the failure message, so a failed run shows what the
        // panel actually held.
        assertTrue(styleCheckTexts().contains("Solution.java") && styleCheckTexts().contains("'if' construct must use '{}'s"), styleCheckTexts());

        // A level-1 task gets the short configuration, which does not check names.
        write(task, "Solution.java", String.format(CLASS, "task0102", "static int Sum_Of(int a, int b) {\n        return a + b;\n    }"));
        press("Analyze");
        assertTrue(styleCheckTexts().contains("The style check passed."), styleCheckTexts());
    }

    @Test
    @Order(4)
    void styleCheckUsesInterfaceLanguageAndGeneralConfigAboveLevelTen() {
        // A hand-built task, never opened. Its key belongs to level twelve, as its title says, so
        // the style check must use the general configuration, which flags the name Sum_Of.
        Task task = new Task();
        task.setKey("com.homework.task.task1203");
        task.setTitle("Level twelve");
        write(task, "Solution.java", String.format(CLASS, "task1203", "static int Sum_Of(int a, int b) {\n        return a + b;\n    }"));
        UserSettingsService settings = PluginTestSupport.service(UserSettingsService.class);
        // The check reads the interface language when it runs, so Russian is set only around the
        // call.
        settings.setDefaultLanguage(LanguageSettingsVariant.RUSSIAN);
        PluginTestSupport.onEdt(() -> PluginTestSupport.service(PluginServiceProvider.class).getService(StyleCheckService.class).processStyleCheck(task));
        // Set back before the assertion so that messages in later tests stay in English.
        settings.setDefaultLanguage(LanguageSettingsVariant.ENGLISH);
        // (?s) lets . cross line breaks, so the pattern matches if any Cyrillic letter appears in
        // the joined texts.
        assertTrue(styleCheckTexts().contains("Sum_Of") && styleCheckTexts().matches("(?s).*[а-яА-Я].*"), styleCheckTexts());
    }

    @Test
    @Order(5)
    void filesTreeCreatesClassAndRenamesFileAndFolder() throws Exception {
        Task task = openTask("com.homework.task.task0102");
        Path root = taskFiles().getTaskFilesRootPath(task);
        // Clicks the popup's Java Class item on the task's root folder, which opens the
        // class-creation dialog.
        PluginTestSupport.onEdt(() -> click(new DirectoryClickPopupMenu(new DirectoryNode(taskFiles().getTaskFilesRootVirtualFile(task), true, project)), "Java Class"));
        // get(0) fails the test if the click showed no dialog panel.
        CreateWithTemplatesDialogPanel panel = find(CreateWithTemplatesDialogPanel.class, p -> p.isShowing()).get(0);
        PluginTestSupport.onEdt(() -> {
            panel.getNameField().setText("Helper");
            // Sends the Enter key press that the dialog treats as confirming the name Helper.
            panel.apply(new KeyEvent(panel.getNameField(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertTrue(Files.readString(root.resolve("Helper.java")).contains("class Helper"));

        // The assertion below checks that the new file also contains class Tool, so the rename
        // must carry over to the class inside the file.
        FlavourTestSupport.renameFileAndFolder(project, task, "Helper.java", "Tool", "Tool.java", "Box.java");
        assertTrue(Files.readString(root.resolve("Tool.java")).contains("class Tool"));
    }

    @Test
    @Order(6)
    void editorFlagsSystemExitInGameCodeAndQuickFixReplacesIt() throws Exception {
        Task snake = new Task();
        snake.setKey("com.homework.games.snake");
        // write returns the file's path. step calls System.exit(0), which the editor check must
        // flag.
        Path game = write(snake, "SnakeGame.java", "package com.homework.games.snake;\n\npublic class SnakeGame {\n"
                + "    public boolean step() {\n        System.exit(0);\n        return true;\n    }\n}\n");
        openTask("com.homework.games.snake");

        // Plain code, here and in the task files opened before, is not flagged.
        List<Annotation> annotations = AnnotationHolder.RECORDED;
        // Exactly one annotation: the exit call in SnakeGame, and none from the task files opened
        // in earlier tests.
        assertEquals(1, annotations.size(), annotations.toString());
        assertEquals("exit", annotations.get(0).getElement().getText());
        // Picks the fix by family name, since the annotation may carry more than one fix.
        Annotation.Fix replace = annotations.get(0).getFixes().stream()
                .filter(fix -> fix.fix().getFamilyName().equals("Replace the statement")).findFirst().orElseThrow();
        PluginTestSupport.onEdt(() -> replace.fix().applyFix(project, replace.descriptor()));
        // The exit statement is replaced by return false. The return true after it is left as it
        // was.
        assertTrue(Files.readString(game).contains("    public boolean step() {\n        return false;\n        return true;"), Files.readString(game));

        // The delete fix on a call in an if's condition keeps the if's body.
        Path board = write(snake, "Board.java", "package com.homework.games.snake;\n\npublic class Board {\n"
                + "    void step() {\n        if (System.nanoTime() > 0) {\n            turn();\n        }\n    }\n}\n");
        // Opening Board.java in the editor is what makes it get annotated.
        PluginTestSupport.onEdt(() -> FileEditorManager.getInstance(project)
                .openFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(board), true));
        // Annotation arrives after the file opens, so the test polls the same live list until it
        // holds the nanoTime call.
        PluginTestSupport.waitFor(() -> annotations.stream().anyMatch(a -> a.getElement().getText().equals("nanoTime")));
        Annotation.Fix delete = annotations.stream().filter(a -> a.getElement().getText().equals("nanoTime"))
                .findFirst().orElseThrow().getFixes().get(0);
        PluginTestSupport.onEdt(() -> delete.fix().applyFix(project, delete.descriptor()));
        // turn() must still be there, so deleting the call from the condition did not remove the
        // if's body.
        assertTrue(Files.readString(board).contains("turn();"), Files.readString(board));
    }

    /** Texts of the style check panel's labels (shown, or waiting to be revealed). */
    private static String styleCheckTexts() {
        // Keeps visible labels, plus hidden labels whose text does not mention the style check.
        // The result is the list's toString, such as "[Solution.java, ...]", which the tests
        // search with contains.
        return find(JLabel.class, label -> label.isVisible() || !label.getText().contains("style check"),
                PluginTestSupport.service(UIRepaintService.class).getStyleCheckPanel()).stream().map(JLabel::getText).toList().toString();
    }
}
