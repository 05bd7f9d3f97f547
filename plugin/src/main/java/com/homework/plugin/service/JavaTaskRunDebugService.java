/*
 * Compiles a task's Java files in the current project and, when the compiler reports no errors,
 * launches the task's entry point class under IntelliJ's run or debug executor with a UTF-8 file
 * encoding VM option. Both runTask and debugTask first read the persisted profile. For the
 * frontend fullstack profession, runTask opens the entry point file in the browser instead, while
 * debugTask does nothing. The launch happens inside the compiler callback under a read action.
 * Both paths get their configuration from getApplicationConfiguration, which shows an error dialog
 * and returns null when no main class is found.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.service.lang.TaskRunDebugService;
import com.homework.plugin.task.Task;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.compiler.CompilerManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service for Running code from Task.
 * start from a provided Main method
 */
public final class JavaTaskRunDebugService implements TaskRunDebugService {

  private final PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
  /**
   * The cast requires the provider to return the Java implementation for TaskFilesService; any
   * other implementation fails with a ClassCastException when this service is constructed.
   */
  private final JavaTaskFilesService taskFilesService = (JavaTaskFilesService) ApplicationManager.getApplication()
      .getService(PluginServiceProvider.class)
      .getService(TaskFilesService.class);

  /**
   * Runs task.
   *
   * @param task task
   */
  public void runTask(final Task task) {
    final Logger logger = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
    logger.log(Level.INFO, "Run started");

    // The component registered as PersistentStateComponent must be a PropertiesPersistenceService,
    // or this cast throws before anything runs.
    final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication()
        .getService(PersistentStateComponent.class);
    if (settings.getMeProfile().profession == ProfessionInfo.FRONTEND_FULLSTACK) {
      // Frontend tasks are opened in the browser rather than compiled, so no run configuration is
      // created for them.
      BrowserUtil.browse(taskFilesService.getEntryPointFile(task));
      return;
    }

    // The callback runs only after compilation of exactly the task's Java files finishes, so
    // runTask returns before the program starts.
    CompilerManager.getInstance(pluginRegistry.getCurrentProject())
        .compile(taskFilesService.getJavaFilesForTask(task).toArray(new VirtualFile[0]),
            (aborted, errors, warnings, compileContext) -> {
              logger.log(Level.INFO, "Compilation started");
              // Any error count above zero ends the run silently here; the compiler reports the
              // errors itself.
              if (errors > 0) {
                return;
              }

              // A read action is needed because getApplicationConfiguration resolves the entry
              // point as a PSI class.
              ApplicationManager.getApplication().runReadAction(() -> {
                final JavaRunConfiguration applicationConfiguration = getApplicationConfiguration(task);
                // A null configuration means the missing main class error dialog has already been
                // shown, so nothing more is reported.
                if (Objects.isNull(applicationConfiguration)) {
                  return;
                }
                // This makes the launched program use UTF-8 for file and console text, whatever
                // the platform default is.
                applicationConfiguration.setVMParameters("-Dfile.encoding=UTF-8");
                logger.log(Level.INFO, "0 errors.");
                final Executor runExecutor = DefaultRunExecutor.getRunExecutorInstance();
                final ExecutionEnvironmentBuilder executionEnvironmentBuilder =
                    ExecutionEnvironmentBuilder.create(runExecutor, applicationConfiguration);

                logger.log(Level.INFO, "Ready for execute");
                try {
                  // Build and execute failures are logged but not shown to the user.
                  executionEnvironmentBuilder.buildAndExecute();
                  logger.log(Level.INFO, "Executed");
                } catch (ExecutionException e) {
                  logger.log(Level.SEVERE, "Error during execution", e);
                  e.printStackTrace();
                }
              });
            });
  }

  /**
   * Debugs task.
   *
   * @param task task
   */
  public void debugTask(final Task task) {
    final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication()
        .getService(PersistentStateComponent.class);
    if (settings.getMeProfile().profession == ProfessionInfo.FRONTEND_FULLSTACK) {
      return;
    }

    // This follows the same compile-then-launch sequence as runTask, without logging.
    CompilerManager.getInstance(pluginRegistry.getCurrentProject())
        .compile(taskFilesService.getJavaFilesForTask(task).toArray(new VirtualFile[0]),
            (aborted, errors, warnings, compileContext) -> {
              if (errors > 0) {
                return;
              }
              ApplicationManager.getApplication().runReadAction(() -> {

                try {
                  final JavaRunConfiguration applicationConfiguration = getApplicationConfiguration(task);
                  if (Objects.isNull(applicationConfiguration)) {
                    return;
                  }
                  applicationConfiguration.setVMParameters("-Dfile.encoding=UTF-8");
                  // Only the executor differs from runTask: the debug executor attaches the
                  // debugger to the same configuration.
                  final Executor runExecutor = DefaultDebugExecutor.getDebugExecutorInstance();
                  final ExecutionEnvironmentBuilder executionEnvironmentBuilder =
                      ExecutionEnvironmentBuilder.create(runExecutor, applicationConfiguration);
                  try {
                    executionEnvironmentBuilder.buildAndExecute();
                  } catch (ExecutionException e) {
                    e.printStackTrace();
                  }
                } catch (final Throwable ex) {
                  ex.getMessage();
                }
              });
            });

  }

  /**
   * Gets Java RunConfiguration.
   *
   * @param task task
   * @return the configuration, or null if the task has no main class
   */
  public JavaRunConfiguration getApplicationConfiguration(final Task task) {

    // The configuration is named after the task title and targets the project from the registry.
    final JavaRunConfiguration applicationConfiguration =
        new JavaRunConfiguration(task.getTitle(), pluginRegistry.getCurrentProject());

    // A task without a resolvable entry point gets no configuration; callers must handle the null
    // result.
    final PsiClass mainClass = taskFilesService.getEntryPoint(task);
    if (Objects.isNull(mainClass)) {
      final String pattern = ApplicationManager.getApplication().getService(LocalizationService.class)
          .getString("run.failed.pattern");
      // The localized pattern is formatted with the task title as its only argument.
      Messages.showErrorDialog(String.format(pattern, task.getTitle()), "Main Method not Found");
      return null;
    }
    applicationConfiguration.setMainClass(mainClass);
    return applicationConfiguration;
  }
}
