/*
 * Saves the plugin's state when the IDE asks whether a project may close, and stops its
 * synchronizers. This happens only for the project the plugin works on. The service references are
 * looked up from the application: the settings and logger once per class, the other two once per
 * instance. The handler never vetoes a close.
 */
package com.homework.plugin;

import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.service.synchronizer.SynchronizeManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectCloseHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class MyPluginProjectCloser implements ProjectCloseHandler {
    /**
     * Resolved once, when the class initializes, and cast to the concrete persistence class. A
     * different registered implementation would make class loading fail with a ClassCastException.
     */
    private final static PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager
            .getApplication().getService(PersistentStateComponent.class);
    private final TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
    private final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
    
    protected static final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    @Override
    public boolean canClose(@NotNull Project project) {
        PluginProjectService pluginProjectService = ApplicationManager.getApplication().getService(PluginProjectService.class);
        // Other projects closing leave the stored task tree, visual state and synchronizers
        // untouched.
        if (pluginProjectService.isCurrentProjectEqualToNeeded(project)) {
            // The dispatcher's current task tree is written into the persistent settings before
            // synchronizers stop.
            settings.setTaskTree(taskDispatcher.getTaskTree());
            repaintService.saveVisualState();
            SynchronizeManager synchronizeManager = SynchronizeManager.getInstance();
            synchronizeManager.stopSynchronizers();
            LOG.log(Level.INFO, "Synchronizers stopped");
            LOG.log(Level.INFO, String.format("Project %s closed", project.getName()));
        }
        // Always true, so the close goes ahead whether or not any state was saved.
        return true;
    }
}
