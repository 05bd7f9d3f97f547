/*
 * Runs when a project opens and wires up the plugin's tracking for the one project whose name
 * matches the configured name. After forcing UTF-8 as the default charset, it records the project
 * in PluginProjectService, adds a file log, builds the shared activity adapters, turns on
 * autoscroll and logs in to the REST API, stopping early if the server is unavailable or login
 * fails. Once logged in it starts analytics, subscribes to file-editor events that time how long
 * each task's files stay open, and starts the events service. On project closing it flushes the
 * collected per-task times to analytics and ends both services.
 */
package com.homework.plugin.extension;

import com.homework.plugin.Configuration;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.client.ServerAvailabilityStatus;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.dto.user.UserInfo;
import com.homework.plugin.service.EventsService;
import com.homework.plugin.service.GAService;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectStartupHandler implements StartupActivity {

    private static final Logger logger = LoggerFactory.getLogger(ProjectStartupHandler.class);

    /**
     * Set on each matching startup and captured by every listener created here, so they all act on
     * the same project's service.
     */
    private PluginProjectService pluginService;

    @Override
    public void runActivity(@NotNull Project project) {

        // The configured name is compared ignoring case; any other project returns before any
        // state is touched.
        if (!project.getName().equalsIgnoreCase(Configuration.getProperties().getString("homework.plugin.project.name"))) {
            return;
        }

        // Runs on every matching startup, before the already-listening check below.
        PluginUtil.isPluginNeedUpdate(project);

        pluginService = (PluginProjectService) project.getService(PluginProjectService.class);

        // Sets the file.encoding property and then, by reflection, overwrites the default charset
        // that Charset has already cached, because changing the property alone does not alter an
        // already initialised default. If the field is missing or inaccessible, the stack trace is
        // printed and startup continues.
        String propertyName = "file.encoding";
        System.setProperty(propertyName, "UTF-8");
        Field charset;
        try {
            charset = Charset.class.getDeclaredField("defaultCharset");
            charset.setAccessible(true);
            charset.set(null, Charset.forName("UTF-8"));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // A non-null watched project means an earlier run already attached the listeners;
        // returning here keeps them from being added twice.
        if (pluginService.getListeningTo() != null) {
            return;
        }

        pluginService.setListeningTo(project);
        configureLogger(project);

        logger.info(Configuration.getLogMessages().getString("log.project.opened"));
        logger.info(String.format(Configuration.getLogMessages().getString("log.project.opened.plugin.version"), PluginUtil.PLUGIN_VERSION));

        // The adapters are built before any file opens, since fileOpened attaches them to editors
        // and TestEditor reads them when it is constructed.
        initKeyListener();
        initMouseListener();

        setAutoscrolls(project);

        /* Login to Rest Api */
        RestApiClientFactory.CLIENT.setSecretKey(PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.user.secretkey"), project));

        // When the server is not AVAILABLE the method ends here, leaving the log and adapters in
        // place but with no analytics, file-editor listener, events service or close handler.
        ServerAvailabilityStatus status = RestApiClientFactory.CLIENT.getServerAvailabilityStatus();
        if (!ServerAvailabilityStatus.AVAILABLE.equals(status)) {
            return;
        }

        /* Find out whether the secret key was changed and it is needed to login again*/
        if (!RestApiClientFactory.CLIENT.isSessionAppropriateWithSecretKey(project)) {
            // An existing session that does not match the secret key just set is ended, so the
            // login below starts a fresh one.
            RestApiClientFactory.CLIENT.logout(project);
        }

        // A failed login also returns before any session-dependent setup, so in that case
        // projectClosing is never registered.
        boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);
        if (!isAuthorized) {
            return;
        }

        /* Start ga session, which will be ended on closing project */
        pluginService.setGaService(new GAService());

        // Precondition: user info must already be stored on the service, because its id, level and
        // key fields are read directly.
        UserInfo userInfo = pluginService.getUserInfo();
        RestApiClientFactory.CLIENT.startGA(project, userInfo.id, userInfo.level, userInfo.key);

        // The connection is tied to the project as its disposable, so the subscription ends when
        // the project is disposed; every callback below first marks activity.
        project.getMessageBus().connect(project).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {

            @Override
            public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
                pluginService.setActivity(true);
                startFileTimeTracking(file);
                // Walks all editors, not only the one just opened, so every open editor is given
                // the shared adapters again.
                addListenersToEditors();
            }

            @Override
            public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
                pluginService.setActivity(true);
                // Stops the timer and removes the file's start entry, so reopening the file starts
                // a fresh interval.
                endFileTimeTracking(file);
            }

            @Override
            public void selectionChanged(@NotNull FileEditorManagerEvent event) {
                pluginService.setActivity(true);

                // A tab switch closes the interval for the old file and opens one for the new
                // file; either side may be null and is then skipped.
                if (event.getOldFile() != null)
                    endFileTimeTracking(event.getOldFile());

                if (event.getNewFile() != null)
                    startFileTimeTracking(event.getNewFile());
            }
        });

        pluginService.setEventsService(new EventsService());
        pluginService.getEventsService().startService(project);

        ProjectManager projectManager = ProjectManager.getInstance();
        projectManager.addProjectManagerListener(project, new ProjectManagerListener() {

            @Override
            public void projectClosed(Project project) {
                // Events for any project other than the watched one are ignored by comparing
                // location hashes; on a match the listener removes itself.
                if (!project.getLocationHash().equals(pluginService.getListeningTo().getLocationHash())) {
                    return;
                }

                ProjectManager.getInstance().removeProjectManagerListener(project, this);
            }

            @Override
            public void projectClosing(Project project) {
                if (!project.getLocationHash().equals(pluginService.getListeningTo().getLocationHash())) {
                    return;
                }

                logger.info(Configuration.getLogMessages().getString("log.project.closed"));

                // If the project was renamed while open, its name is set back to the configured
                // one and saved, so the name check at the next startup still matches.
                if (!project.getName().equalsIgnoreCase(Configuration.getProperties().getString("homework.plugin.project.name"))) {
                    ((ProjectEx) project).setProjectName(Configuration.getProperties().getString("homework.plugin.project.name"));
                    ((ProjectEx) project).save();
                }

                // Without a session no timings are sent, and analytics and the events service are
                // not stopped here either.
                if (PluginUtil.getSession(project) == null) {
                    return;
                }

                // Each open file's interval is added to its task total with cleanUp false, so the
                // key set is not changed while it is being iterated; the table is then cleared in
                // one step.
                Set<VirtualFile> keys = pluginService.getFileStartTimeMap().keySet();
                for (VirtualFile key : keys) {
                    endFileTimeTracking(key, false);
                }

                pluginService.getFileStartTimeMap().clear();

                // Each task total is sent with the level and lesson of the task fetched from the
                // API; a task the API does not return is dropped. For example, a task open for 30
                // 000 ms and then 60 000 ms is sent once as 90000.
                for (Map.Entry<String, Long> entry : pluginService.getTaskTimingsMap().entrySet()) {
                    String taskKey = entry.getKey();
                    TaskInfo taskInfo = RestApiClientFactory.CLIENT.getTask(taskKey);

                    if (taskInfo != null && pluginService.getGaService() != null) {
                        pluginService.getGaService().timeSpentForTask(project, String.valueOf(taskInfo.quest.level), String.valueOf(taskInfo.quest.lesson), taskKey, entry.getValue());
                    }
                }

                pluginService.getTaskTimingsMap().clear();

                if (pluginService.getGaService() != null) {
                    pluginService.getGaService().endSession(project);
                }

                if (pluginService.getEventsService() != null) {
                    pluginService.getEventsService().stopService();
                }
            }
        });
    }

    /**
     * Adds a rolling log file named out.log in the project's base path to the log4j root logger,
     * taking INFO and above, appending, and rolling at 4 MB with one backup. The filter accepts
     * only loggers whose names start with com.homework.plugin, so other root-logger output stays
     * out of the file. Any failure is logged and startup goes on.
     */
    private void configureLogger(Project project) {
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
                    if (loggingEvent.getLoggerName().startsWith("com.homework.plugin"))
                        return Filter.ACCEPT;
                    else
                        return Filter.DENY;
                }
            });

            org.apache.log4j.Logger.getRootLogger().addAppender(rollingFileAppender);
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.logger.configure.error"), e);
        }
    }

    /**
     * Builds one key adapter that only marks activity and stores it on the service for editors and
     * panels to share; if construction throws, a warning is logged and the adapter stays unset.
     */
    private void initKeyListener() {
        try {
            pluginService.setKeyAdapter(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    pluginService.setActivity(true);
                    super.keyTyped(e);
                }

                @Override
                public void keyPressed(KeyEvent e) {
                    pluginService.setActivity(true);
                    super.keyPressed(e);
                }

                @Override
                public void keyReleased(KeyEvent e) {
                    pluginService.setActivity(true);
                    super.keyReleased(e);
                }
            });
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.key.adapter.initialization.error"), e.getMessage());
        }
    }

    /**
     * Same pattern for the mouse: each of the eight handlers marks activity and then calls the
     * empty base method.
     */
    private void initMouseListener() {
        try {
            pluginService.setMouseAdapter(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    pluginService.setActivity(true);
                    super.mouseClicked(e);
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    pluginService.setActivity(true);
                    super.mousePressed(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    pluginService.setActivity(true);
                    super.mouseReleased(e);
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    pluginService.setActivity(true);
                    super.mouseEntered(e);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    pluginService.setActivity(true);
                    super.mouseExited(e);
                }

                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    pluginService.setActivity(true);
                    super.mouseWheelMoved(e);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    pluginService.setActivity(true);
                    super.mouseDragged(e);
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    pluginService.setActivity(true);
                    super.mouseMoved(e);
                }
            });
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.mouse.adapter.initialization.error"), e.getMessage());
        }
    }

    /**
     * Adds the shared adapters to the content component of every editor the factory knows. When an
     * adapter is missing it is rebuilt instead of added, so that editor gets the listener only on
     * a later file open.
     */
    private void addListenersToEditors() {
        EditorFactory factory = EditorFactory.getInstance();
        Editor[] allEditors = factory.getAllEditors();

        for (Editor editor : allEditors) {

            if (pluginService.getKeyAdapter() != null) {
                editor.getContentComponent().addKeyListener(pluginService.getKeyAdapter());
            } else {
                initKeyListener();
            }

            if (pluginService.getMouseAdapter() != null) {
                editor.getContentComponent().addMouseListener(pluginService.getMouseAdapter());
            } else {
                initMouseListener();
            }

        }
    }

    /**
     * Set autoscroll from source and to source for project view.
     */
    private void setAutoscrolls(Project project) {
        try {
            // A user property of true skips this; Boolean.valueOf returns false for null or any
            // other text, so autoscroll is set by default.
            Boolean skipSetAutoscrolls = Boolean.valueOf(PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.skip.set.autoscrolls"), project));
            if (skipSetAutoscrolls) {
                return;
            }

            // The project-view settings service is reached through ServiceManager.getService by
            // reflection, so there is no compile-time reference to the class; any lookup or call
            // failure is logged as a warning.
            Class projectViewSharedSettingsClass = Class.forName("com.intellij.ide.projectView.impl.ProjectViewSharedSettings");
            Object projectViewSharedSettingsObject = Class.forName("com.intellij.openapi.components.ServiceManager").getMethod("getService", Class.class).invoke(null, projectViewSharedSettingsClass);

            projectViewSharedSettingsClass.getMethod("setAutoscrollFromSource", boolean.class).invoke(projectViewSharedSettingsObject, true);
            projectViewSharedSettingsClass.getMethod("setAutoscrollToSource", boolean.class).invoke(projectViewSharedSettingsObject, true);

            logger.info(Configuration.getLogMessages().getString("log.autoscroll.set.done"));

            // Reached only after both setters have succeeded.
            PluginUtil.storeAutoscrollToProperties();
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.autoscroll.set.error"), e.getMessage());
        }
    }

    private void endFileTimeTracking(@NotNull VirtualFile file) {
        endFileTimeTracking(file, true);
    }

    /**
     * Adds the file's open interval to its task total, but only for homework files that have a
     * current task and are being timed. With cleanUp false the start entry stays, so the caller
     * can clear the whole table afterwards.
     */
    private void endFileTimeTracking(@NotNull VirtualFile file, Boolean cleanUp) {
        if (!PluginUtil.isHWFile(file)) {
            return;
        }

        String taskKey = PluginUtil.getCurrentTask(file);
        if (taskKey == null) {
            return;
        }

        if (!pluginService.getFileStartTimeMap().containsKey(file)) {
            return;
        }

        storeTaskTimings(file);

        if (cleanUp)
            pluginService.getFileStartTimeMap().remove(file);
    }

    /**
     * Records a start time only for homework files that belong to a task and are not already
     * timed, so opening or selecting the same file a second time keeps the earlier start.
     */
    private void startFileTimeTracking(@NotNull VirtualFile file) {
        if (!PluginUtil.isHWFile(file))
            return;

        String taskKey = PluginUtil.getCurrentTask(file);
        if (taskKey == null) {
            return;
        }

        if (pluginService.getFileStartTimeMap().containsKey(file)) {
            return;
        }

        pluginService.getFileStartTimeMap().put(file, new Date().getTime());
    }

    /**
     * Adds now minus the start time to the task's running total, starting from 0 for a new key.
     * For example, a start of 1 000 and a now of 61 000 add 60 000 ms; if the task already had 30
     * 000, the total becomes 90 000.
     */
    private void storeTaskTimings(@NotNull VirtualFile file) {
        if (!pluginService.getFileStartTimeMap().containsKey(file)) {
            return;
        }

        String taskKey = PluginUtil.getCurrentTask(file);
        if (taskKey == null) {
            return;
        }

        Hashtable<String, Long> taskTimingsMap = pluginService.getTaskTimingsMap();
        taskTimingsMap.put(taskKey,
                (taskTimingsMap.containsKey(taskKey) ? taskTimingsMap.get(taskKey) : 0L) + (new Date().getTime() - pluginService.getFileStartTimeMap().get(file)));
    }
}
