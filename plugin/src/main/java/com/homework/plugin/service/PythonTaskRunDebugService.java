/*
 * Runs or debugs a Python task from its entry-point file. Both public methods follow the same
 * steps and differ only in the executor they use. First they resolve the entry point through the
 * task files service. If it is not a Python file, an HTML entry point is opened in the browser and
 * anything else produces an error dialog. Otherwise a Python run configuration named after the
 * task is created and pointed at the script. Execution is then queued on the event thread.
 */
package com.homework.plugin.service;

import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.service.lang.TaskRunDebugService;
import com.homework.plugin.task.Task;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.run.PythonConfigurationType;
import com.jetbrains.python.run.PythonRunConfiguration;

public final class PythonTaskRunDebugService implements TaskRunDebugService {

    private final PluginRegistry pluginRegistry;
    private final TaskFilesService taskFilesService;

    public PythonTaskRunDebugService() {
        // Both collaborators are resolved once, at construction, and reused for every run and
        // debug request.
        pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);
    }

    @Override
    public void runTask(Task task) {
        VirtualFile entryPointFile = taskFilesService.getEntryPointFile(task);
        // A non-Python entry point ends the request here, before any run configuration is created.
        if (!taskFilesService.isPythonFile(entryPointFile)) {
            if ("html".equalsIgnoreCase(entryPointFile.getExtension())) {
                // The entry point is looked up a second time for the browser rather than reusing
                // entryPointFile.
                BrowserUtil.browse(taskFilesService.getEntryPointFile(task));
            } else {
                Messages.showErrorDialog("No python files were detected in task " + task.getTitle(), "Error");
            }
            return;
        }
        // Each call creates a fresh configuration from the Python factory, named with the task
        // title.
        RunnerAndConfigurationSettings runConfig = RunManager.getInstance(pluginRegistry.getCurrentProject()).createConfiguration(
                task.getTitle(),
                PythonConfigurationType.getInstance().getFactory()
        );
        final RunConfiguration configuration = runConfig.getConfiguration();
        // The script path is set only when the factory produced a PythonRunConfiguration.
        if (configuration instanceof PythonRunConfiguration pythonRunConfiguration) {
            pythonRunConfiguration.setScriptName(entryPointFile.getPath());
            // Only the "Python marathon" quest runs with the script's own folder as the working
            // directory, so relative file paths there resolve beside the script.
            if (task.getQuestTitle().equals("Python marathon")) {
                pythonRunConfiguration.setWorkingDirectory(entryPointFile.getParent().getPath());
            }
        }
        // The launch is deferred to the event thread. An ExecutionException is only printed to
        // standard error, so the user sees no dialog.
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                Executor runExecutor = DefaultRunExecutor.getRunExecutorInstance();
                ExecutionEnvironmentBuilder runEnvironmentBuilder = ExecutionEnvironmentBuilder.create(runExecutor, runConfig);
                runEnvironmentBuilder.buildAndExecute();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void debugTask(Task task) {
        VirtualFile entryPointFile = taskFilesService.getEntryPointFile(task);
        if (!taskFilesService.isPythonFile(entryPointFile)) {
            if ("html".equalsIgnoreCase(entryPointFile.getExtension())) {
                BrowserUtil.browse(taskFilesService.getEntryPointFile(task));
            } else {
                Messages.showErrorDialog("No python files were detected in task " + task.getTitle(), "Error");
            }
            return;
        }
        RunnerAndConfigurationSettings runConfig = RunManager.getInstance(pluginRegistry.getCurrentProject()).createConfiguration(
                task.getTitle(),
                PythonConfigurationType.getInstance().getFactory()
        );
        final RunConfiguration configuration = runConfig.getConfiguration();
        if (configuration instanceof PythonRunConfiguration pythonRunConfiguration) {
            pythonRunConfiguration.setScriptName(entryPointFile.getPath());
            if (task.getQuestTitle().equals("Python marathon")) {
                pythonRunConfiguration.setWorkingDirectory(entryPointFile.getParent().getPath());
            }
        }
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                // The debug executor is the only difference from runTask; everything before this
                // point is identical.
                Executor runExecutor = DefaultDebugExecutor.getDebugExecutorInstance();
                ExecutionEnvironmentBuilder runEnvironmentBuilder = ExecutionEnvironmentBuilder.create(runExecutor, runConfig);
                runEnvironmentBuilder.buildAndExecute();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        });
    }

}
