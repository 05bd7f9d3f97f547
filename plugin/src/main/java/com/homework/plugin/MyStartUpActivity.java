/*
 * Runs when a project opens and prepares the plugin for it. On the calling thread it only records
 * the project in PluginRegistry, and only when it is the plugin's own project. Everything else is
 * queued on the event dispatch thread. That queued work sets up the interface and then stops if
 * the user is not authenticated. Otherwise it starts synchronizers for the right project and warns
 * novice users who opened a different project. Last, it initializes tool windows.
 */
package com.homework.plugin;

import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.IdeaInterfaceService;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PluginToolWindowManager;
import com.homework.plugin.service.UserSettingsService;
import com.homework.plugin.service.synchronizer.SynchronizeManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.ui.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyStartUpActivity implements ProjectActivity {

    /**
     * Does the registry step at once and defers all UI work through invokeLater, so the caller
     * does not wait for it.
     */
    public void runActivity(@NotNull Project project) {
        LoggerService loggerService = ApplicationManager.getApplication().getService(LoggerService.class);
        Logger LOG = loggerService.getLogger();
        LOG.log(Level.INFO, String.format("Startup activity for project %s ...", project.getName()));

        PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        PluginProjectService pluginProjectService = ApplicationManager.getApplication().getService(PluginProjectService.class);
        IdeaInterfaceService ideaInterfaceService = ApplicationManager.getApplication().getService(IdeaInterfaceService.class);
        AuthenticationService authenticationService = ApplicationManager.getApplication().getService(AuthenticationService.class);
        SynchronizeManager synchronizeManager = SynchronizeManager.getInstance();
        PluginPropertiesService propertiesService = ApplicationManager.getApplication().getService(PluginPropertiesService.class);

        LOG.log(Level.INFO, String.format("Startup activity for project %s ...", project.getName()));

        // The same check is repeated inside the deferred block, so a non-matching project is
        // neither registered nor synchronized.
        if (pluginProjectService.isCurrentProjectEqualToNeeded(project)) {
            pluginRegistry.setCurrentProject(project);
        }

        // The rest of the setup runs later on the event dispatch thread
        ApplicationManager.getApplication().invokeLater(()-> {

            // Runs before the authentication check, so the plugin interface is set up even for
            // users who are not logged in.
            ideaInterfaceService.setUpPluginInterface();

            LOG.log(Level.INFO, "isAuthenticated : " + authenticationService.isAuthenticated());
            // Returning here skips synchronizers, the novice warning and tool window initiation.
            if (!authenticationService.isAuthenticated()) {
                return;
            }

            LOG.log(Level.INFO, "isCurrentProjectEqualToNeeded : " + pluginProjectService.isCurrentProjectEqualToNeeded(project));
            if (pluginProjectService.isCurrentProjectEqualToNeeded(project)) {
                synchronizeManager.startSynchronizers();
            }

            UserSettingsService userSettingsService = ApplicationManager.getApplication().getService(UserSettingsService.class);
            // The warning appears only when both are true: novice mode is on and this project is
            // not the one the plugin expects.
            if (userSettingsService.getUserSettings().isNoviceMode()
                    && !pluginProjectService.isCurrentProjectEqualToNeeded(project)) {
                final String product = propertiesService.getProperty("product.title");
                LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
                // The product title is passed as both format arguments of the localized template.
                final String message = String.format(localizer.getString("project.change.alert"),
                        product,
                        product
                );

                // Any popup held by the registry is cancelled before the warning is queued.
                ApplicationManager.getApplication().getService(PluginRegistry.class).cancelActivePopup();

                // The nested invokeLater posts the dialog as a separate event, so it shows only
                // after this block, including tool window initiation, has finished.
                ApplicationManager.getApplication()
                        .invokeLater(() -> Messages.showWarningDialog(message, "Warning"));
            }

            LOG.log(Level.INFO, "Starting tool window initiation");
            try {
                PluginToolWindowManager pluginToolWindowManager = PluginToolWindowManager.getInstance();
                // A null manager skips tool window setup without an error.
                if (pluginToolWindowManager != null) {
                    pluginToolWindowManager.initiateToolWindows();
                }
            } catch (Exception e) {
                // Failures are logged as SEVERE and not rethrown, so they cannot break the
                // surrounding event.
                LOG.log(Level.SEVERE, "Error during tool window initiation", e);
            }
        });
    }

    @Nullable
    @Override
    public Object execute(@NotNull Project project, @NotNull Continuation<? super Unit> continuation) {
        runActivity(project);
        return null;
    }

}
