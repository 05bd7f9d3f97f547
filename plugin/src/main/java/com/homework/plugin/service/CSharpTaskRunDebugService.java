/*
 * Runs or debugs a task by handing the current project's selected run configuration to the
 * platform's default run or debug executor; in run mode only, a frontend fullstack profile instead
 * opens the task's entry point file in a browser. The registry and task files services are looked
 * up once in the constructor, while the settings service is looked up on every run call. Failures
 * while starting are printed and not rethrown, so callers never see an exception.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.service.lang.TaskRunDebugService;
import com.homework.plugin.task.Task;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;

public final class CSharpTaskRunDebugService implements TaskRunDebugService {

	/**
	 * Supplies the current project, whose run manager holds the selected configuration.
	 */
	private final PluginRegistry pluginRegistry;
	private final TaskFilesService taskFilesService;

	public CSharpTaskRunDebugService() {
		this.pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
		this.taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);
	}

	@Override
	public void runTask(Task task) {
		// The cast requires the registered PersistentStateComponent service to be a
		// PropertiesPersistenceService; any other type would throw a ClassCastException here.
		final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);

		// Frontend tasks are opened in the browser instead of being run
		if (settings.getMeProfile().profession == ProfessionInfo.FRONTEND_FULLSTACK) {
			// The entry point path from the task files service goes to the browser unchanged.
			BrowserUtil.browse(taskFilesService.getEntryPointFile(task));
		}
		else {
			// Uses whatever configuration is selected in the IDE, not one tied to the task, so the
			// task argument only matters for the browser path; with nothing selected this is null
			// and nothing is run.
			final RunnerAndConfigurationSettings runConfig = RunManager.getInstance(pluginRegistry.getCurrentProject()).getSelectedConfiguration();
			if (runConfig == null) {
				return;
			}

			final RunConfiguration configuration = runConfig.getConfiguration();

			final Executor runExecutorInstance = DefaultRunExecutor.getRunExecutorInstance();

			try {
				final ExecutionEnvironmentBuilder executionEnvironmentBuilder = ExecutionEnvironmentBuilder.create(runExecutorInstance, configuration);

				// The two flags start it without showing the settings dialog first and with a new
				// execution id.
				ProgramRunnerUtil.executeConfiguration(executionEnvironmentBuilder.build(), false, true);
			}
			catch(Exception e) {
				// Build or launch errors are only printed, and the method then returns normally.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike runTask, there is no profession check, so every profile debugs the selected
	 * configuration, and nothing happens when none is selected.
	 */
	@Override
	public void debugTask(Task task) {
		final RunnerAndConfigurationSettings runConfig = RunManager.getInstance(pluginRegistry.getCurrentProject()).getSelectedConfiguration();
		if (runConfig == null) {
			return;
		}

		final RunConfiguration configuration = runConfig.getConfiguration();

		final Executor debugExecutorInstance = DefaultDebugExecutor.getDebugExecutorInstance();

		try {
			final ExecutionEnvironmentBuilder executionEnvironmentBuilder = ExecutionEnvironmentBuilder.create(debugExecutorInstance, configuration);

			ProgramRunnerUtil.executeConfiguration(executionEnvironmentBuilder.build(), false, true);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
