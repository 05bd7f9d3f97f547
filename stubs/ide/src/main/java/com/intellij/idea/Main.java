// Stand-in for the IDE's launcher: sets product and config folder, loads the plug-in's plugin.xml, opens a project folder.
package com.intellij.idea;

import com.intellij.ide.impl.OpenProjectTask;
import com.intellij.ide.ui.laf.LafManagerImpl;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectManagerEx;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

/**
 * Usage: {@code Main [--product NAME] [--config DIR] [PROJECT_FOLDER]}. NAME is the product
 * (IntelliJ IDEA by default; PyCharm, Rider, WebStorm), DIR the IDE's config folder (default
 * ~/.homework-ide); without a folder the project opened last is reopened (the first time,
 * ~/IdeProjects/untitled). Closing the last project frame, or File | Exit, saves the state and
 * ends the program.
 * <p>
 * Tests: {@link #start(String, String)} then {@link #openProject(Path)}; {@link #exitApplication()}
 * closes the projects and saves the state (without ending the JVM unless started by main).
 */
public final class Main {
    private static volatile boolean exitVmWhenDone;

    private Main() {
    }

    public static void main(String[] args) {
        String product = null;
        String config = null;
        String folder = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--product" -> product = args[++i];
                case "--config" -> config = args[++i];
                default -> folder = args[i];
            }
        }
        exitVmWhenDone = true;
        start(product, config);
        Path project = folder != null ? Path.of(folder) : ProjectManagerEx.getRecentProject();
        if (project == null) {
            project = Path.of(System.getProperty("user.home"), "IdeProjects", "untitled");
            try {
                Files.createDirectories(project);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Application application = ApplicationManager.getApplication();
            if (!application.isDisposed()) {
                application.saveAll();
            }
        }, "ide save on exit"));
        if (openProject(project) == null) {
            System.exit(1);
        }
    }

    /**
     * Sets the product name and config folder (null keeps the current value), reads plugin.xml and
     * creates the application and its actions.
     */
    public static Application start(String product, String configDir) {
        if (product != null) {
            System.setProperty(ApplicationNamesInfo.PRODUCT_PROPERTY, product);
        }
        if (configDir != null) {
            System.setProperty(Application.CONFIG_DIR_PROPERTY, configDir);
        }
        Application application = ApplicationManager.getApplication();
        application.invokeAndWait(() -> {
            LafManagerImpl lafManager = LafManagerImpl.getInstanceImpl();
            lafManager.setCurrentLookAndFeel(lafManager.getCurrentLookAndFeel());
            ActionManager.getInstance();
        });
        System.out.println("[ide] started: " + ApplicationNamesInfo.getInstance().getProductName()
                + ", config " + Application.getConfigDir());
        return application;
    }

    /** Opens the folder in a frame and runs the startup activities; null when there is no such folder. */
    public static Project openProject(Path folder) {
        return ProjectManagerEx.getInstanceEx().openProject(folder, OpenProjectTask.build());
    }

    /** Called when a frame was closed by the user: the last one ends the program when started by main. */
    public static void projectFrameClosed() {
        if (exitVmWhenDone && ProjectManagerEx.getInstanceEx().getOpenProjects().length == 0) {
            exitApplication();
        }
    }

    /** Closes the projects, saves the state and disposes the application (and ends the JVM when started by main). */
    public static void exitApplication() {
        Runnable exit = () -> {
            ApplicationManager.getApplication().exit();
            if (exitVmWhenDone) {
                System.exit(0);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            exit.run();
        } else {
            ApplicationManager.getApplication().invokeAndWait(exit);
        }
    }
}
