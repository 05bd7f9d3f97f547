/*
 * Checks the plug-in's sign-in cycle against the running IDE and the server from
 * PluginTestSupport.server(), in the order @Order sets. The first test signs in through
 * PluginTestSupport.startSignedIn. The second signs out of that session, the third tries a wrong
 * key while signed out, and the fourth stops the server and tries the right key. Each test depends
 * on the state the one before it left, so none of them can run alone or in another order. Results
 * are read back through the application's services, the PropertiesPersistenceService settings and
 * the messages that Messages records.
 */
package com.homework.plugin;

import com.homework.plugin.northpanel.NorthPanelVisualisationMode;
import com.homework.plugin.popup.settings.GeneralSettings;
import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.homework.plugin.PluginTestSupport.service;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Sign in with a secret key (profile, avatar, task project, Tasks tree), sign out, wrong key. Runs in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SignInTest {

    /**
     * Fetches the application service registered under PersistentStateComponent and casts it. If
     * another kind of component is registered there, this throws ClassCastException.
     */
    private static PropertiesPersistenceService settings() {
        return (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
    }

    /**
     * Searches the component tree depth-first and returns the first JLabel whose text equals the
     * given text exactly, or null if there is none. A JLabel is itself a Container, so a label
     * whose text differs is searched inside as well.
     */
    private static JLabel find(Container container, String text) {
        for (Component child : container.getComponents()) {
            JLabel found = child instanceof JLabel label && text.equals(label.getText()) ? label
                    : child instanceof Container inner ? find(inner, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @Order(1)
    void signInStoresProfileAndAvatarAndOpensTaskProject() throws IOException {
        Messages.setTestAnswers();
        Project project = PluginTestSupport.startSignedIn(null);

        assertEquals("Alice Student", settings().getMeProfile().displayName);
        Path avatar = Path.of(service(PluginProjectService.class).getAvatarPathAsString(), "origin.png");
        // The avatar, the task tree and the Tasks window are awaited through waitFor rather than
        // asserted at once, because they may appear only after startSignedIn returns.
        PluginTestSupport.waitFor(() -> Files.exists(avatar));
        PluginTestSupport.waitFor(() -> service(TaskDispatcher.class).getTaskTree() != null
                && service(TaskDispatcher.class).getTaskTree().getTaskByTaskKey("com.homework.task.task0102") != null);
        PluginTestSupport.waitFor(() -> ToolWindowManager.getInstance(project).getToolWindow("Tasks") != null
                && ToolWindowManager.getInstance(project).getToolWindow("Tasks").isVisible());
        assertEquals(NorthPanelVisualisationMode.TASK_SELECTION, service(UIRepaintService.class).getCurrentVisualisationMode());
        // The secret key goes to the credential store, not to the saved settings file.
        ApplicationManager.getApplication().saveAll();
        // saveAll above has to run first: without a written settings file, Files.readString below
        // would throw NoSuchFileException instead of checking the file's contents.
        assertEquals(PluginTestSupport.SECRET_KEY, settings().getSecretKey());
        assertFalse(Files.readString(Application.getConfigDir().resolve("options/HiTechProperties.xml")).contains(PluginTestSupport.SECRET_KEY));
    }

    @Test
    @Order(2)
    void signOutReturnsToLoginState() {
        // The settings popup's "Sign out" item, confirmed.
        Messages.setTestAnswers(Messages.YES);
        PluginTestSupport.onEdt(() -> {
            // The popup is a fresh GeneralSettings built here, not one already open. The press is
            // dispatched to the label's parent as a button-1 press at (1, 1) with a click count of
            // 1.
            JLabel signOut = find(new GeneralSettings(), "Sign out");
            signOut.getParent().dispatchEvent(new MouseEvent(signOut.getParent(), MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        });
        // Lets the work queued on the event thread by the sign-out finish before the asserts below
        // read its outcome.
        PluginTestSupport.flushEdt();

        assertFalse(service(AuthenticationService.class).isAuthenticated());
        // After sign-out the stored key is gone entirely (null), not just emptied.
        assertNull(settings().getSecretKey());
        assertEquals(NorthPanelVisualisationMode.PREPARATION, service(UIRepaintService.class).getCurrentVisualisationMode());
    }

    @Test
    @Order(3)
    void wrongKeyShowsErrorAndStaysSignedOut() {
        Messages.setTestAnswers();
        // A one-element array lets the lambda write the result, since locals it captures must be
        // effectively final. It starts as true, so if the call never sets it, assertFalse below
        // fails.
        boolean[] result = {true};
        PluginTestSupport.onEdt(() -> result[0] = service(AuthenticationService.class).loginWithSecretKey("not-a-key"));

        assertFalse(result[0]);
        assertFalse(service(AuthenticationService.class).isAuthenticated());
        // The recorded messages are passed as the failure text, so a failure shows what was
        // actually shown.
        assertTrue(Messages.getShownMessages().stream().anyMatch(m -> m.startsWith("Authentication Error")),
                String.valueOf(Messages.getShownMessages()));
    }

    @Test
    @Order(4)
    void serverDownRefusesSignIn() {
        // The server is not restarted afterwards, so anything that runs after this test finds it
        // stopped.
        PluginTestSupport.server().stop();
        boolean[] result = {true};
        PluginTestSupport.onEdt(() -> result[0] = service(AuthenticationService.class).loginWithSecretKey(PluginTestSupport.SECRET_KEY));

        assertFalse(result[0]);
        assertFalse(service(AuthenticationService.class).isAuthenticated());
    }
}
