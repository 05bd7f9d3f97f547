package com.homework.plugin;

import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.server.StubServer;
import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Starts the program as README's start does, for one test class (each test class runs in a JVM of
 * its own): the server stand-in on the port of the plug-in's {@code host} setting, then the IDE
 * stand-in with the plug-in, its home and config folders in a fresh temporary folder.
 */
public final class PluginTestSupport {
    public static final String SECRET_KEY = "alice-secret-key-0001";
    public static final String USER_KEY = "alice";

    /**
     * Static, so the first call starts the one server that all tests in the JVM share.
     */
    private static StubServer server;

    private PluginTestSupport() {
    }

    /** Starts the server stand-in (once per JVM). */
    public static StubServer server() {
        if (server == null) {
            try (InputStream in = PluginTestSupport.class.getResourceAsStream("/config/plugin.properties")) {
                Properties properties = new Properties();
                // A missing resource or host setting fails here with an unchecked exception rather
                // than an IOException.
                properties.load(in);
                String host = properties.getProperty("host");
                server = new StubServer(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
                server.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /**
     * Starts the IDE stand-in for the product with a fresh home and config folder, the running JDK
     * in its SDK table under the plug-in's SDK name (as README's start does); opens no project.
     */
    public static void startIde(String product) {
        // An ide.sdks value set from outside is kept; this only supplies the default.
        System.setProperty("ide.sdks", System.getProperty("ide.sdks", "homework-jdk=" + System.getProperty("java.home")));
        try {
            Path home = Files.createTempDirectory("plugin-test-home");
            // user.home is changed for the whole JVM; openProject builds its folder under it, so
            // startIde must run first.
            System.setProperty("user.home", home.toString());
            Main.start(product, home.resolve(".ide-config").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens a plain folder of the test's home as a project, running the startup activities. */
    public static Project openProject(String name) {
        try {
            Path folder = Files.createDirectories(Path.of(System.getProperty("user.home"), "IdeProjects", name));
            Project project = Main.openProject(folder);
            // Lets the startup activities that opening queued on the event thread run before the
            // project is returned.
            flushEdt();
            return project;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Signs in as alice: see {@link #startSignedIn(String, String)}. */
    public static Project startSignedIn(String product) {
        return startSignedIn(product, SECRET_KEY);
    }

    /**
     * Starts server and IDE, opens a folder and signs in with the secret key the way the login popup
     * does; returns once the plug-in has opened its task project.
     */
    public static Project startSignedIn(String product, String secretKey) {
        server();
        startIde(product);
        openProject("untitled");
        // An array, so the lambda run on the event thread can hand back the result.
        boolean[] result = new boolean[1];
        onEdt(() -> result[0] = service(AuthenticationService.class).loginWithSecretKey(secretKey));
        if (!result[0]) {
            throw new IllegalStateException("sign-in refused");
        }
        PluginRegistry registry = service(PluginRegistry.class);
        // Fails with an AssertionError if the plug-in has not switched to its task project within
        // 20 seconds.
        waitFor(() -> registry.getCurrentProject() != null
                && service(PluginProjectService.class).isCurrentProjectEqualToNeeded(registry.getCurrentProject()));
        flushEdt();
        return registry.getCurrentProject();
    }

    public static <T> T service(Class<T> serviceClass) {
        return ApplicationManager.getApplication().getService(serviceClass);
    }

    /** Runs on the Swing event thread and waits for it. */
    public static void onEdt(Runnable runnable) {
        // invokeAndWait throws when called from the event thread itself, so the runnable runs
        // directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The runnable's own exception is passed on as the cause, not the reflection wrapper.
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Lets the work queued on the Swing event thread run. */
    public static void flushEdt() {
        // Each round runs after everything already queued, so three rounds also run work queued by
        // that work, two levels deep.
        for (int i = 0; i < 3; i++) {
            onEdt(() -> { });
        }
    }

    /** Waits up to 20 seconds for the condition, flushing the event thread meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // Checked only between polls, so the failure can come slightly after 20 seconds; a
        // condition already true returns at once.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            flushEdt();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}
