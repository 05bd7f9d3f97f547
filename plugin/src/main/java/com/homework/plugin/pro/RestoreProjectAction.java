/*
 * Resets the plugin's working project once the user confirms. It clears the in-memory project, the
 * current task and the north panel mode, and removes any SDK named by the 'sdk.name' property. It
 * then closes all open projects, deletes the project directory and rebuilds the project through
 * the project service. The steps run in this order so nothing in memory still refers to the old
 * project while its files are removed and re-created.
 */
package com.homework.plugin.pro;

import com.homework.plugin.log.LoggerService;
import com.homework.plugin.northpanel.NorthPanelVisualisationMode;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;

import java.io.IOException;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

public class RestoreProjectAction extends PluginAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        //confirm action
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        int confirmation = Messages.showYesNoDialog(
                localizer.getString("project.restore.question"),
                localizer.getString("project.restore"),
                new ImageIcon(PluginImageUtil.getNorthPanelLogo()));
        // Any answer other than Yes, including closing the dialog, returns before anything is
        // changed.
        if (!(confirmation == Messages.YES)) {
            return;
        }

        //clear current project data from memory
        //logger
        Logger logger = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
        logger.log(Level.INFO, "Restore project structure started");

        PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        // Clearing the registry and the dispatcher's task, and switching the north panel back to
        // task selection, drops the in-memory references to the old project before its files are
        // deleted.
        pluginRegistry.setCurrentProject(null);
        TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
        taskDispatcher.setCurrentTask(null);
        UIRepaintService uiRepaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        uiRepaintService.setCurrentVisualisationMode(NorthPanelVisualisationMode.TASK_SELECTION);

        //remove sdk
        for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
            // The property is read again on each pass, and only JDK entries whose name equals it
            // exactly are removed, so other SDKs stay in the table.
            String sdkName = ApplicationManager.getApplication().
                    getService(PluginPropertiesService.class).getProperty("sdk.name");
            if (sdk.getName().equals(sdkName)) {
                // Removing an entry changes the JDK table model, so it has to run inside a write
                // action.
                ApplicationManager.getApplication().runWriteAction(() -> ProjectJdkTable.getInstance().removeJdk(sdk));
            }
        }

        //close opened project
        ProjectManagerEx.getInstanceEx().closeAndDisposeAllProjects(true);

        //delete project
        PluginProjectService pluginProjectService = ApplicationManager.getApplication().getService(PluginProjectService.class);
        Path projectFilePath = pluginProjectService.getProjectFilePath();
        try {
            // A failed delete is only logged, and the restore still goes on to
            // prepareAndInitProject and the success message.
            FileUtils.deleteDirectory(projectFilePath.toFile());
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "Error while deleting a project.", ioe);
        }

        //prepare and init project
        pluginProjectService.prepareAndInitProject();
        logger.log(Level.INFO, "Restore project structure finished");
        Messages.showInfoMessage(localizer.getString("project.restore.success"), "Success");
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        LocalizationService localizationService = ApplicationManager.getApplication().getService(LocalizationService.class);
        // Only the label is set here, and unlike the publish and validate actions no icon is
        // assigned.
        e.getPresentation().setText(localizationService.getString("pro.restore"));
    }
}
