/*
 * Checks, in @Order order, how task statuses move between the server and the Tasks tree for one
 * signed-in user. Sign-in waits for the tree and for the live thread named SynchronizeManager.
 * Test 1 expects HELLO to start as SOLVED and resets it in the plug-in. Test 2 resets LOOPS
 * straight through the server's HTTP API, then synchronizes by hand twice to reach the cooldown
 * message. Test 3 stops the thread by signing out and again by closing the project. Each test sets
 * YES answers to the dialogs it meets and clears the recorded answers and messages after it, since
 * the next test compares messages exactly.
 */
package com.homework.plugin.service.synchronizer;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.popup.PluginPopupFactory;
import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.TaskResetService;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.homework.plugin.task.TaskStatus;
import com.homework.plugin.visualtree.TaskTreeNode;
import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.ui.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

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

/** Statuses changed on the server reach the tree; manual synchronization and its cooldown; timers stop. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SynchronizationTest {
    /**
     * Solved already for this user when the tests start, so resetting it shows a change.
     */
    private static final String HELLO = "com.homework.task.task0101";
    /**
     * In progress on the server at the start; test 2 resets it from outside the plug-in.
     */
    private static final String LOOPS = "com.homework.task.task0201";

    @BeforeAll
    static void signIn() {
        PluginTestSupport.startSignedIn("IntelliJ IDEA");
        // The tests read the tree and watch the thread, so both must exist before any test runs.
        waitFor(() -> service(UIRepaintService.class).getMyTree() != null && synchronizerRunning());
    }

    @Test
    @Order(1)
    void resetShowsNewStatusInTree() {
        assertEquals(TaskStatus.SOLVED, shownStatus(HELLO));
        Task task = service(TaskDispatcher.class).getTaskTree().getTaskByTaskKey(HELLO);
        onEdt(() -> service(TaskDispatcher.class).taskSelected(task));
        // Waits until the task's files exist, so the reset has files to reset.
        waitFor(() -> service(PluginServiceProvider.class).getService(TaskFilesService.class).isTaskFilesExists(task));
        // YES answers the reset's confirmation dialog.
        Messages.setTestAnswers(Messages.YES);
        onEdt(() -> service(TaskResetService.class).resetTask(task));
        // The reset synchronizes before it returns.
        assertEquals(TaskStatus.ASSIGNED, shownStatus(HELLO));
    }

    @Test
    @Order(2)
    void manualSynchronizationRefreshesThenAsksToWait() throws Exception {
        // Clears the answers and messages left by test 1, so only this test's messages are
        // compared.
        Messages.resetTestAnswers();
        resetFromAnotherDevice(LOOPS);
        // The tree has not learned of the remote reset yet; only the synchronization below brings
        // ASSIGNED.
        assertEquals(TaskStatus.IN_PROGRESS, shownStatus(LOOPS));
        Messages.setTestAnswers(Messages.YES);
        pressSettingsItem("Synchronize tasks");
        assertEquals(TaskStatus.ASSIGNED, shownStatus(LOOPS));
        // First the confirmation question that YES answered, then the result of the
        // synchronization.
        assertEquals(List.of("Synchronization: Synchronize the tasks with the server?",
                "Synchronization: The tasks were synchronized."), Messages.getShownMessages());

        Messages.resetTestAnswers();
        Messages.setTestAnswers(Messages.YES);
        pressSettingsItem("Synchronize tasks");
        List<String> shown = Messages.getShownMessages();
        // The cooldown is counted from the first synchronization just made, so a second press
        // within ten seconds should read from 50 (5\d covers 50 to 59) up to 60 seconds.
        assertTrue(shown.size() == 1 && shown.get(0).matches("Synchronization: Synchronization is available again in (5\\d|60) seconds\\."),
                shown::toString);
        Messages.resetTestAnswers();
    }

    @Test
    @Order(3)
    void signingOutAndClosingStopTheTimers() {
        // YES confirms signing out.
        Messages.setTestAnswers(Messages.YES);
        pressSettingsItem("Sign out");
        waitFor(() -> !synchronizerRunning());

        // Signs in again with the same key, so that closing the project can be shown to stop a
        // running synchronizer as well.
        onEdt(() -> service(AuthenticationService.class).loginWithSecretKey(PluginTestSupport.SECRET_KEY));
        waitFor(SynchronizationTest::synchronizerRunning);
        ProjectManagerEx.getInstanceEx().closeAndDispose(service(PluginRegistry.class).getCurrentProject());
        waitFor(() -> !synchronizerRunning());
        Messages.resetTestAnswers();
    }

    private static boolean synchronizerRunning() {
        // The synchronizer is found only by a live thread with exactly this name.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("SynchronizeManager") && t.isAlive());
    }

    /** The task's status as the Tasks tree holds it. */
    private static TaskStatus shownStatus(String key) {
        // The one-element array carries the result out of the EDT lambda, which can only capture
        // effectively final locals.
        TaskStatus[] status = new TaskStatus[1];
        onEdt(() -> status[0] = find((TreeNode) service(UIRepaintService.class).getMyTree().getModel().getRoot(), key));
        return status[0];
    }

    private static TaskStatus find(TreeNode node, String key) {
        if (node instanceof TaskTreeNode && ((TaskTreeNode) node).getTask().getKey().equals(key)) {
            return ((TaskTreeNode) node).getTask().getTaskStatus();
        }
        // Searches depth-first and returns the first status found, or null if no task in the
        // subtree has the key.
        return Collections.list(node.children()).stream().map(child -> find(child, key)).filter(s -> s != null).findFirst().orElse(null);
    }

    /** Presses the settings menu's item with the text, as a click on it does. */
    private static void pressSettingsItem(String text) {
        onEdt(() -> {
            // Builds a fresh settings popup each time and searches its content for the item.
            Component item = item(PluginPopupFactory.getInstance().createSettingsTooltip().getContent(), text);
            // A left-button press with a click count of 1 at (1, 1), the event the item reacts to.
            item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1,
                    false, MouseEvent.BUTTON1));
        });
    }

    private static Component item(Container container, String text) {
        for (Component child : container.getComponents()) {
            // When a child label has the text, the container holding it is returned, because that
            // container is the item that receives the press. Containers are searched depth-first.
            Component found = child instanceof JLabel && text.equals(((JLabel) child).getText()) ? container
                    : child instanceof Container ? item((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user resets the task elsewhere (another session on the server). */
    private static void resetFromAnotherDevice(String key) throws Exception {
        // The test server's host from the plug-in's properties, reached over plain http.
        String host = "http://" + service(PluginPropertiesService.class).getProperty("host");
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> login = client.send(HttpRequest.newBuilder(URI.create(host + "/auth/login/secret"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"secretKey\":\"" + PluginTestSupport.SECRET_KEY + "\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        // Keeps only the name=value part of the first cookie, so "id=abc; Path=/" becomes
        // "id=abc".
        String cookie = login.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
        // The whole key follows "task" in the path, so LOOPS gives
        // /tasks/taskcom.homework.task.task0201/reset.
        HttpResponse<String> reset = client.send(HttpRequest.newBuilder(URI.create(host + "/tasks/task" + key + "/reset"))
                .header("Cookie", cookie).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, reset.statusCode());
    }
}
