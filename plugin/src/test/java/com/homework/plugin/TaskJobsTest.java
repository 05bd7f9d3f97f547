/*
 * Runs task jobs on one signed-in IDE and one StubServer shared by all tests, so the @Order
 * numbers matter: each test builds on the state the one before left, e.g. the diff test needs the
 * files the open test downloaded, and the last test stops the server. Results are read from the
 * recorded message texts, the condition panel's text, the active popup and the task status the
 * server stores for USER_KEY.
 */
package com.homework.plugin;

import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.popup.solved.TaskSolved;
import com.homework.plugin.service.CorrectSolutionService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.PublishService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.TaskResetService;
import com.homework.plugin.service.TaskValidationService;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.homework.server.StubServer;
import com.intellij.diff.DiffManager;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopup;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.homework.plugin.PluginTestSupport.onEdt;
import static com.homework.plugin.PluginTestSupport.service;
import static com.homework.plugin.PluginTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Task jobs on one signed-in program, in order: preview, open, correct
 * solution, wrong / not compiling / right solution, reset, premium task, publish, logs, server down.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TaskJobsTest {
    /**
     * SUM is the task key most tests use; SUM_FILE is matched with endsWith against the paths of
     * open editors.
     */
    private static final String SUM = "com.homework.task.task0102";
    private static final String SUM_FILE = "com/homework/task/task0102/Solution.java";

    private static Project project;
    private static StubServer server;

    @BeforeAll
    static void signIn() {
        Messages.setTestAnswers();
        project = PluginTestSupport.startSignedIn(null);
        server = PluginTestSupport.server();
        // Sign-in returns once the task project is open, but the task tree may come later, so this
        // waits until the tree exists and holds the sum task.
        waitFor(() -> dispatcher().getTaskTree() != null && task(SUM) != null);
    }

    private static TaskDispatcher dispatcher() {
        return service(TaskDispatcher.class);
    }

    private static Task task(String key) {
        return dispatcher().getTaskTree().getTaskByTaskKey(key);
    }

    private static TaskFilesService files() {
        return service(PluginServiceProvider.class).getService(TaskFilesService.class);
    }

    private static Path sumFile() {
        // The user's copy of the entry file on disk; tests write code straight into it before
        // validating.
        return Path.of(files().getTaskFilesRootVirtualFile(task(SUM)).getPath(), "Solution.java");
    }

    /** Text of every showing label and text component under the component. */
    private static String texts(Component component) {
        StringBuilder text = new StringBuilder();
        // Only showing components add text; the children of a hidden container are not showing
        // either, so the recursion adds nothing for them.
        if (component.isShowing() && component instanceof JLabel label) {
            text.append(label.getText()).append('\n');
        } else if (component.isShowing() && component instanceof JTextComponent textComponent) {
            text.append(textComponent.getText()).append('\n');
        }
        if (component instanceof Container container) {
            Arrays.stream(container.getComponents()).forEach(child -> text.append(texts(child)));
        }
        return text.toString();
    }

    private static String conditionPanelText() {
        String[] text = new String[1];
        // Swing components are read on the event thread, and the one-element array carries the
        // text out of the lambda.
        onEdt(() -> text[0] = texts((Component) service(UIRepaintService.class).getConditionPanel()));
        return text[0];
    }

    private static boolean shown(String titlePrefix) {
        // Recorded messages begin with their title, so a prefix such as "Subscription Needed"
        // matches whatever text follows it.
        return Messages.getShownMessages().stream().anyMatch(message -> message.startsWith(titlePrefix));
    }

    private static void validate(String code) throws IOException {
        Files.writeString(sumFile(), code);
        // Validation answers later, so callers wait for its result rather than checking right
        // away.
        onEdt(() -> service(TaskValidationService.class).validateTask(task(SUM)));
    }

    private static String template() throws IOException {
        // After the task is opened this file holds the template, so the wrong-solution test
        // submits it unchanged.
        return Files.readString(sumFile());
    }

    @Test
    @Order(1)
    void clickingTaskCardPreviewsCondition() {
        onEdt(() -> dispatcher().taskConditionSelected(task(SUM)));
        PluginRegistry registry = service(PluginRegistry.class);
        waitFor(() -> {
            // The popup is fetched again on each poll since it may not exist yet; a null popup
            // counts as empty text.
            JBPopup popup = registry.getActivePopup();
            String[] text = {""};
            onEdt(() -> text[0] = popup == null ? "" : texts(popup.getContent()));
            return text[0].contains("returns the sum of its two arguments");
        });
        // Closed so that a later test waiting for an active popup does not see this one.
        onEdt(registry::cancelActivePopup);
    }

    @Test
    @Order(2)
    void openingTaskDownloadsFilesAndOpensEntryFile() {
        onEdt(() -> dispatcher().taskSelected(task(SUM)));
        // Files, then the open editor, then the condition panel: each waits on its own, since they
        // arrive at different times.
        waitFor(() -> files().isTaskFilesExists(task(SUM)));
        waitFor(() -> Arrays.stream(FileEditorManager.getInstance(project).getOpenFiles())
                .anyMatch(file -> file.getPath().endsWith(SUM_FILE)));
        waitFor(() -> conditionPanelText().contains("public static int sum(int, int)"));
    }

    @Test
    @Order(3)
    void correctSolutionShowsDiffAgainstUserFiles() {
        onEdt(() -> service(CorrectSolutionService.class).showCorrectSolution());
        waitFor(() -> !DiffManager.SHOWN.isEmpty());
        // Content 0 is the user's file, still the template, and content 1 the correct solution.
        SimpleDiffRequest diff = (SimpleDiffRequest) DiffManager.SHOWN.get(0);
        assertTrue(diff.getContents().get(0).getText().contains("return 0;"), diff.getContents().get(0).getText());
        assertTrue(diff.getContents().get(1).getText().contains("return a + b;"), diff.getContents().get(1).getText());
    }

    @Test
    @Order(4)
    void wrongSolutionShowsFailedRequirements() throws IOException {
        validate(template());
        waitFor(() -> conditionPanelText().contains("The sum method must return a + b."));
        // An unchanged template fails validation, and the server keeps the task IN_PROGRESS.
        assertEquals("IN_PROGRESS", server.getTaskStatus(PluginTestSupport.USER_KEY, SUM));
    }

    @Test
    @Order(5)
    void compileErrorShowsCompilationFailed() throws IOException {
        // Dropping the semicolon keeps the file from compiling.
        validate(template().replace("return 0;", "return 0"));
        waitFor(() -> conditionPanelText().contains("Compilation failed."));
    }

    @Test
    @Order(6)
    void resetRestoresTemplate() throws IOException {
        Files.writeString(sumFile(), "changed");
        // Queues YES for the reset confirmation dialog, so the reset goes ahead without a user.
        Messages.setTestAnswers(Messages.YES);
        onEdt(() -> service(TaskResetService.class).resetTask(task(SUM)));
        waitFor(() -> files().isTaskFilesExists(task(SUM)));
        waitFor(() -> {
            try {
                return template().contains("return 0;");
            } catch (IOException e) {
                return false;
            }
        });
        // A reset moves the task back to ASSIGNED on the server.
        assertEquals("ASSIGNED", server.getTaskStatus(PluginTestSupport.USER_KEY, SUM));
        assertTrue(shown("Reset Task: The task \"Sum of two numbers\" was reset."), String.valueOf(Messages.getShownMessages()));
    }

    @Test
    @Order(7)
    void rightSolutionShowsSolvedPopupRewardAndStatus() throws IOException {
        // The settings are looked up as the PersistentStateComponent service and cast to read the
        // stored profile.
        PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication()
                .getService(PersistentStateComponent.class);
        // The balance is read before validating so the reward can be checked as a difference: 10
        // before must give 12 after.
        int blackMatter = settings.getMeProfile().blackMatter;
        validate(template().replace("return 0;", "return a + b;"));
        waitFor(() -> service(PluginRegistry.class).getActivePopup() != null
                && service(PluginRegistry.class).getActivePopup().getContent() instanceof TaskSolved);
        assertEquals("SOLVED", server.getTaskStatus(PluginTestSupport.USER_KEY, SUM));
        MeProfile profile = settings.getMeProfile();
        assertEquals(blackMatter + 2, profile.blackMatter);
        // Closes the solved popup so it does not linger into the premium test.
        onEdt(() -> service(PluginRegistry.class).cancelActivePopup());
    }

    @Test
    @Order(8)
    void premiumTaskShowsSubscriptionMessage() {
        // The premium task is tried twice, by preview and by validation, and each path shows its
        // own message.
        onEdt(() -> dispatcher().taskConditionSelected(task("com.homework.task.task0202")));
        waitFor(() -> shown("Task Unavailable: The task \"Fibonacci numbers\" is not available yet. Subscriptions: "));
        onEdt(() -> service(TaskValidationService.class).validateTask(task("com.homework.task.task0202")));
        waitFor(() -> shown("Subscription Needed"));
    }

    @Test
    @Order(9)
    void onlyFinishedGameIsPublished() {
        // The same text is shown twice in this test, so the final wait counts exact matches
        // instead of using the prefix check.
        String notFinished = "Error: Solve the task before publishing the game.";
        onEdt(() -> service(PublishService.class).publishTask(task("com.homework.games.minesweeper")));
        waitFor(() -> shown(notFinished));
        Task snake = task("com.homework.games.snake");
        // Snake must be opened first so its files exist on disk before publishing.
        onEdt(() -> dispatcher().taskSelected(snake));
        waitFor(() -> files().isTaskFilesExists(snake));
        onEdt(() -> service(PublishService.class).publishTask(snake));
        waitFor(() -> shown("Publish Completed"));
        assertEquals("snake", server.getPublishedApps().get(0).get("projectKey"));
        // A reset game is no longer finished for this user.
        Messages.setTestAnswers(Messages.YES);
        onEdt(() -> service(TaskResetService.class).resetTask(snake));
        waitFor(() -> "ASSIGNED".equals(server.getTaskStatus(PluginTestSupport.USER_KEY, snake.getKey())));
        onEdt(() -> service(PublishService.class).publishTask(snake));
        // Two matches: one from minesweeper, one from snake after its reset.
        waitFor(() -> Messages.getShownMessages().stream().filter(notFinished::equals).count() == 2);
        // The refused second publish of snake added nothing, so the server still holds only the
        // first app.
        assertEquals(1, server.getPublishedApps().size());
    }

    @Test
    @Order(10)
    void logRecordsArriveAtServer() {
        // Log records reach the server on their own schedule, so this only waits until one of them
        // appears.
        waitFor(() -> server.getLogs().stream().anyMatch(log -> log.contains("UserInfo received")));
    }

    @Test
    @Order(11)
    void serverDownShowsValidationError() {
        // Stopping the server ends all contact with it, which is why this test runs last.
        server.stop();
        onEdt(() -> service(TaskValidationService.class).validateTask(task(SUM)));
        waitFor(() -> shown("Error: The task could not be validated"));
    }
}
