/*
 * Sends a periodic activity event to the REST API client for each task whose file is open in the
 * editor. startService first checks the project structure, then stores the project and starts a
 * single-thread scheduler. The scheduler ticks after one minute and then every minute, and each
 * tick runs only while isEventsServiceReady holds. stopService shuts the scheduler down and clears
 * it, so any later tick fails the readiness check.
 */
package com.homework.plugin.service;

import com.homework.plugin.Configuration;
import com.homework.plugin.PluginTasksProjectComponent;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.client.AbstractRestApiClient;
import com.homework.plugin.client.RestApiClientFactory;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventsService {
    private static final Logger logger = LoggerFactory.getLogger(AbstractRestApiClient.class);
    /**
     * Null until startService passes its structure check, and null again after stopService;
     * isEventsServiceReady treats null as not ready.
     */
    private ScheduledExecutorService executor;
    private Project project;

    public void startService(final Project project) {
        // On failure nothing is stored or scheduled, so stopService then does nothing.
        if(!PluginUtil.isProjectStructureCorrect(project)) {
            return;
        }
        this.project = project;
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new Runnable() {
                                         public void run() {
                                             PluginTasksProjectComponent projectComponent = EventsService.this.project.getComponent(PluginTasksProjectComponent.class);
                                             // A missing component skips the whole tick, including
                                             // resetActivity, so any activity seen so far carries
                                             // over to the next tick.
                                             if(projectComponent == null) {
                                                 return;
                                             }

                                             if(isEventsServiceReady()) {
                                                 FileEditorManager editorManager = FileEditorManager.getInstance(EventsService.this.project);
                                                 VirtualFile[] openedFiles = editorManager.getOpenFiles();

                                                 // The set sends one event per task, not per file:
                                                 // open files for tasks "a", "a" and "b" give two
                                                 // sendEvent calls.
                                                 Set<String> keys = new HashSet<String>();
                                                 for (VirtualFile virtualFile : openedFiles) {
                                                     if (!PluginUtil.isHWFile(virtualFile)) {
                                                         continue;
                                                     }
                                                     String tempTaskKey = PluginUtil.getCurrentTask(virtualFile);
                                                     if (tempTaskKey != null)
                                                         keys.add(tempTaskKey);
                                                 }
                                                 // The flag is read once, so every task in this tick
                                                 // reports the same value. resetActivity then starts
                                                 // the next one-minute window, and it runs even when
                                                 // no task files are open.
                                                 boolean isActive = projectComponent.isActive();
                                                 for(String taskKey : keys) {
                                                     RestApiClientFactory.CLIENT.sendEvent(taskKey, isActive);
                                                 }
                                                 projectComponent.resetActivity();
                                             }
                                         }
                                     },
                1, 1, TimeUnit.MINUTES);
        logger.info(Configuration.getLogMessages().getString("log.event.service.started"));
    }

    public void stopService() {
        // shutdown lets a running tick finish but schedules no further runs.
        if (executor != null && !executor.isShutdown())
            executor.shutdown();
        executor = null;
    }

    private boolean isEventsServiceReady() {
        // The project name must equal the configured name, the structure must still be correct,
        // and the executor must still be running.
        return this.project != null
                        && this.project.getName().equals(Configuration.getProperties().getString("homework.plugin.project.name"))
                        && PluginUtil.isProjectStructureCorrect(this.project)
                        && executor != null
                        && !executor.isShutdown()
                        && !executor.isTerminated();
    }
}
