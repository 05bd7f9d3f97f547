/*
 * Per-project component that acts only for the project whose name equals the configured homework
 * project name, setting the plugin up when that project opens and reporting when it closes. On
 * open it sets up a rolling log file, builds shared key and mouse adapters that TestEditor and all
 * editors use to set an activity flag, and turns on project view autoscroll. It then logs in
 * through the REST client and, if that succeeds, starts GA reporting, subscribes to editor events
 * and starts the events service. Editor events open and close timing spans per homework file in
 * fileStartTimeMap, and closing a span adds its length to the task's total in taskTimingsMap. On
 * closing, open spans are flushed, per-task totals are sent to GA, and the GA session and events
 * service are stopped.
 */
package com.homework.plugin;

import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.client.ServerAvailabilityStatus;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.dto.user.UserInfo;
import com.homework.plugin.service.EventsService;
import com.homework.plugin.service.GAService;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.homework.plugin.Configuration.getLogMessages;

public class PluginTasksProjectComponent implements ProjectComponent {
    private static final Logger logger = LoggerFactory.getLogger(PluginTasksProjectComponent.class);
    private GAService gaService;
    private UserInfo userInfo;
    /**
     * Total milliseconds spent per task key, summed across every closed span of that task's files;
     * cleared once reported on closing.
     */
    private final Hashtable<String, Long> taskTimingsMap = new Hashtable<String, Long>();
    /**
     * Start time, in epoch milliseconds, of each homework file's open span; a file is being timed
     * exactly while it is a key here.
     */
    private final Hashtable<VirtualFile, Long> fileStartTimeMap = new Hashtable<VirtualFile, Long>();
    private EventsService eventsService;
    private KeyAdapter keyAdapter;
    private MouseAdapter mouseAdapter;

    /**
     * Set to true by every editor event and every key or mouse event the adapters receive. Other
     * code reads it and clears it with resetActivity, and the atomic type makes updates to the
     * flag visible across threads.
     */
    private AtomicBoolean isActive = new AtomicBoolean(false);

    /**
     * For any other project the constructor returns at once, so no listener is registered and
     * every field except the maps and the flag stays null.
     */
    public PluginTasksProjectComponent(Project project) {
        if (project == null || !project.getName().equalsIgnoreCase(Configuration.getProperties().getString(
                "homework.plugin.project.name"))) {
            return;
        }
        ProjectManager projectManager = ProjectManager.getInstance();
        projectManager.addProjectManagerListener(project, new ProjectManagerListener() {
            // The first project this listener sees open. Later projectOpened calls are ignored,
            // and the closing callbacks act only on a project with the same location hash.
            private Project listeningTo;

            @Override
            public void projectOpened(Project project) {
                if (listeningTo != null) {
                    return;
                }
                listeningTo = project;
                configureLogger();
                logger.info(getLogMessages().getString("log.project.opened"));
                logger.info(String.format(getLogMessages().getString("log.project.opened.plugin.version"),
                        PluginUtil.PLUGIN_VERSION));
                // The adapters are built before anything else, because TestEditor and
                // addListenersToEditors read them from this component.
                initKeyListener();
                initMouseListener();
                setAutoscrolls(project);
                // The secret key from the project's user properties is given to the client before
                // the server check and login, which both run with it.
                RestApiClientFactory.CLIENT.setSecretKey(PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.user.secretkey"), project));
                ServerAvailabilityStatus status = RestApiClientFactory.CLIENT.getServerAvailabilityStatus();
                // With the server unavailable, or later without authorization, setup ends here: no
                // GA, editor subscription or events service, so no file time is tracked.
                if (ServerAvailabilityStatus.AVAILABLE != status) {
                    return;
                }
                // A session that does not match the current secret key is logged out first, so the
                // login below starts a session for this key.
                if (!RestApiClientFactory.CLIENT.isSessionAppropriateWithSecretKey(project)) {
                    RestApiClientFactory.CLIENT.logout(project);
                }
                boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);
                if (!isAuthorized) {
                    return;
                }
                gaService = new GAService();
                // Reads userInfo, which this class only gets through setUserInfo, so it has to be
                // set by the time login has succeeded.
                RestApiClientFactory.CLIENT.startGA(project, userInfo.id, userInfo.level, userInfo.key);
                // Connecting with the project as parent ties the subscription to the project and
                // disconnects it when the project is disposed.
                project.getMessageBus().connect(project).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
                    @Override
                    public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
                        PluginTasksProjectComponent.this.isActive.set(true);
                        startFileTimeTracking(file);
                        // Attaches the shared adapters to every editor present, so editors created
                        // for the opened file get them too.
                        addListenersToEditors();
                    }

                    @Override
                    public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
                        PluginTasksProjectComponent.this.isActive.set(true);
                        endFileTimeTracking(file);
                    }

                    // Switching tabs closes the old file's span and opens one for the new file, so
                    // the old file's time is added to its task before the new file starts being
                    // timed.
                    @Override
                    public void selectionChanged(@NotNull FileEditorManagerEvent event) {
                        PluginTasksProjectComponent.this.isActive.set(true);
                        if (event.getOldFile() != null) {
                            endFileTimeTracking(event.getOldFile());
                        }
                        if (event.getNewFile() != null) {
                            startFileTimeTracking(event.getNewFile());
                        }
                    }
                });
                eventsService = new EventsService();
                eventsService.startService(project);
            }

            // Only loggers whose names start with com.homework.plugin are written, at INFO and
            // above, to out.log in the project base directory, rolling over at 4 MB and keeping
            // one backup. activateOptions opens the file before the appender joins the root
            // logger, and any failure is logged without stopping setup.
            private void configureLogger() {
                try {
                    RollingFileAppender rollingFileAppender = new RollingFileAppender();
                    rollingFileAppender.setName("PluginHTRLogger");
                    rollingFileAppender.setFile(project.getBasePath() + File.separator + "out.log");
                    rollingFileAppender.setLayout(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p %c{1}.%M(%L) - %m%n"));
                    rollingFileAppender.setThreshold(Level.INFO);
                    rollingFileAppender.setAppend(true);
                    rollingFileAppender.setMaxFileSize("4Mb");
                    rollingFileAppender.setMaxBackupIndex(1);
                    rollingFileAppender.setEncoding("UTF-8");
                    rollingFileAppender.activateOptions();
                    rollingFileAppender.addFilter(new Filter() {
                        @Override
                        public int decide(LoggingEvent loggingEvent) {
                            if (loggingEvent.getLoggerName().startsWith("com.homework.plugin")) {
                                return Filter.ACCEPT;
                            } else {
                                return Filter.DENY;
                            }
                        }
                    });
                    org.apache.log4j.Logger.getRootLogger().addAppender(rollingFileAppender);
                } catch (Exception e) {
                    logger.error(getLogMessages().getString("log.logger.configure.error"), e);
                }
            }

            @Override
            public boolean canCloseProject(Project project) {
                return true;
            }

            @Override
            public void projectClosed(Project project) {
                // Events for other projects are ignored by comparing location hashes.
                if (!project.getLocationHash().equals(listeningTo.getLocationHash())) {
                    return;
                }
                ProjectManager.getInstance().removeProjectManagerListener(project, this);
            }

            @Override
            public void projectClosing(Project project) {
                if (!project.getLocationHash().equals(listeningTo.getLocationHash())) {
                    return;
                }
                logger.info(getLogMessages().getString("log.project.closed"));
                // A renamed project gets the configured name back and is saved, so the
                // constructor's name check matches the next time it opens.
                if (!project.getName().equalsIgnoreCase(Configuration.getProperties().getString("homework.plugin.project.name"))) {
                    ProjectEx pex = (ProjectEx) project;
                    pex.setProjectName(Configuration.getProperties().getString("homework.plugin.project.name"));
                    pex.save();
                }
                // Without a session, the timing flush, GA reporting and service shutdown below are
                // all skipped.
                if (PluginUtil.getSession(project) == null) {
                    return;
                }
                // Open spans are closed with cleanUp false because removing keys from the
                // Hashtable while iterating its key set would throw
                // ConcurrentModificationException. The map is cleared after the loop instead.
                Set<VirtualFile> keys = fileStartTimeMap.keySet();
                for (VirtualFile key : keys) {
                    endFileTimeTracking(key, false);
                }
                fileStartTimeMap.clear();
                // Each task total is sent with its quest level and lesson, which costs one client
                // lookup per task; tasks for which the client returns null are not reported.
                for (Map.Entry<String, Long> entry : taskTimingsMap.entrySet()) {
                    String taskKey = entry.getKey();
                    TaskInfo taskInfo = RestApiClientFactory.CLIENT.getTask(taskKey);
                    if (taskInfo != null && gaService != null) {
                        gaService.timeSpentForTask(project, String.valueOf(taskInfo.quest.level),
                                String.valueOf(taskInfo.quest.lesson), taskKey, entry.getValue());
                    }
                }
                taskTimingsMap.clear();
                if (gaService != null) {
                    gaService.endSession(project);
                }
                if (eventsService != null) {
                    eventsService.stopService();
                }
            }
        });
    }

    private void endFileTimeTracking(@NotNull VirtualFile file) {
        endFileTimeTracking(file, true);
    }

    /**
     * Adds the file's open span to its task total; only homework files with a task key are
     * tracked. With cleanUp false the start entry is kept, so the caller can clear the map itself.
     */
    private void endFileTimeTracking(@NotNull VirtualFile file, Boolean cleanUp) {
        if (!PluginUtil.isHWFile(file)) {
            return;
        }
        String taskKey = PluginUtil.getCurrentTask(file);
        if (taskKey == null) {
            return;
        }
        if (fileStartTimeMap.containsKey(file)) {
            storeTaskTimings(file);
            if (cleanUp) {
                fileStartTimeMap.remove(file);
            }
        }
    }

    /**
     * A file that is already being timed keeps its original start, so opening and then selecting
     * the same file does not restart or double its span.
     */
    private void startFileTimeTracking(@NotNull VirtualFile file) {
        if (!PluginUtil.isHWFile(file)) {
            return;
        }
        String taskKey = PluginUtil.getCurrentTask(file);
        if (taskKey == null) {
            return;
        }
        if (!fileStartTimeMap.containsKey(file))
            fileStartTimeMap.put(file, new Date().getTime());
    }

    @Override
    public void projectOpened() {

    }

    @Override
    public void projectClosed() {
    }

    @Override
    public void initComponent() {

    }

    /**
     * Disposes the GA service only if login got far enough to create it.
     */
    @Override
    public void disposeComponent() {
        if (gaService != null) {
            gaService.dispose();
        }
    }

    @NotNull
    @Override
    public String getComponentName() {
        return "PluginTasksComponent";
    }

    public GAService getGaService() {
        return gaService;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isActive() {
        return isActive.get();
    }

    public void setActivity(boolean isActive) {
        this.isActive.set(isActive);
    }

    public void resetActivity() {
        this.isActive.set(false);
    }

    /**
     * Each key event marks the project active, then defers to KeyAdapter's empty handler; a
     * failure is logged as a warning and leaves keyAdapter unset.
     */
    private void initKeyListener() {
        try {
            keyAdapter = new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.keyTyped(e);
                }

                @Override
                public void keyPressed(KeyEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.keyPressed(e);
                }

                @Override
                public void keyReleased(KeyEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.keyReleased(e);
                }
            };
        } catch (Exception e) {
            logger.warn(getLogMessages().getString("log.key.adapter.initialization.error"), e.getMessage());
        }
    }

    /**
     * Like the key adapter, every mouse callback marks the project active and defers to
     * MouseAdapter's empty handler.
     */
    private void initMouseListener() {
        try {
            mouseAdapter = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.mouseClicked(e);
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.mousePressed(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.mouseReleased(e);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.mouseEntered(e);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.mouseExited(e);
                }

                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.mouseWheelMoved(e);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.mouseDragged(e);
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    PluginTasksProjectComponent.this.isActive.set(true);
                    super.mouseMoved(e);
                }
            };
        } catch (Exception e) {
            logger.warn(getLogMessages().getString("log.mouse.adapter.initialization.error"), e.getMessage());
        }
    }

    /**
     * For each open editor the adapters are added to its content component. When an adapter is
     * still null it is built instead, and that editor only gets it on a later call.
     */
    private void addListenersToEditors() {
        EditorFactory factory = EditorFactory.getInstance();
        Editor[] allEditors = factory.getAllEditors();
        for (Editor editor : allEditors) {
            if (keyAdapter != null) {
                editor.getContentComponent().addKeyListener(keyAdapter);
            } else {
                initKeyListener();
            }
            if (mouseAdapter != null) {
                editor.getContentComponent().addMouseListener(mouseAdapter);
            } else {
                initMouseListener();
            }
        }
    }

    public KeyAdapter getKeyAdapter() {
        return keyAdapter;
    }

    public MouseAdapter getMouseAdapter() {
        return mouseAdapter;
    }

    /**
     * Project view autoscroll is set through reflection, so on an IDE lacking those classes or
     * methods the exception is logged as a warning and project opening carries on.
     */
    private void setAutoscrolls(Project project) {
        try {
            // As with the HTML flag, only the text true in any case skips this; a missing property
            // reads as false.
            Boolean skipSetAutoscrolls = Boolean.valueOf(
                    PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.skip.set.autoscrolls"), project)
            );
            if (skipSetAutoscrolls) {
                return;
            }
            // Turns on project view autoscroll from/to source through reflection
            Class projectViewSharedSettingsClass = Class.forName("com.intellij.ide.projectView.impl.ProjectViewSharedSettings");
            Object projectViewSharedSettingsObject =
                    Class.forName("com.intellij.openapi.components.ServiceManager")
                            .getMethod("getService", Class.class)
                            .invoke(null, projectViewSharedSettingsClass);

            projectViewSharedSettingsClass.getMethod("setAutoscrollFromSource", boolean.class).invoke(projectViewSharedSettingsObject, true);
            projectViewSharedSettingsClass.getMethod("setAutoscrollToSource", boolean.class).invoke(projectViewSharedSettingsObject, true);
            logger.info(getLogMessages().getString("log.autoscroll.set.done"));
            PluginUtil.storeAutoscrollToProperties();
        } catch (Exception e) {
            logger.warn(getLogMessages().getString("log.autoscroll.set.error"), e.getMessage());
        }
    }

    /**
     * A file without an open span or task key leaves the totals unchanged.
     */
    private void storeTaskTimings(@NotNull VirtualFile file) {
        if (!fileStartTimeMap.containsKey(file)) {
            return;
        }
        String taskKey = PluginUtil.getCurrentTask(file);
        if (taskKey == null) {
            return;
        }
        // Adds now minus the span start to the task's total, starting from 0 if the task has none.
        // A span begun at 1000 and ended at 4000, on a task already holding 2000, leaves 5000; the
        // start entry is not removed here.
        taskTimingsMap.put(taskKey, (taskTimingsMap.containsKey(taskKey) ? taskTimingsMap.get(taskKey) : 0L) + new Date().getTime() - fileStartTimeMap.get(file));
    }
}
