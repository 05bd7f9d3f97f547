/*
 * Runs a task for web projects in one of two ways, chosen by the profession in the persisted
 * settings profile. ChatGPT app tasks start the npm dev script inside the task's myproject folder
 * and stream its output to a run console tab. All other tasks open the entry file from
 * WebTaskFilesService in the default browser. Debugging does nothing.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.service.lang.TaskRunDebugService;
import com.homework.plugin.task.Task;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

public final class WebTaskRunDebugService implements TaskRunDebugService {
    /**
     * Kept as the concrete WebTaskFilesService type because runTask calls getEntryPointFile on it.
     */
    private final WebTaskFilesService taskFilesService =
            (WebTaskFilesService) ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);

    @Override
    public void runTask(Task task) {
        final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
        if (settings.getMeProfile().profession == ProfessionInfo.CHATGPT_APPS) {
            Path root = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class).getTaskFilesRootPath(task);

            ApplicationManager.getApplication().runWriteIntentReadAction(() ->
            {
                try {
                    // Windows needs npm.cmd to launch npm from a ProcessBuilder, so an os.name
                    // containing "win" selects it.
                    String npmCommand = System.getProperty("os.name").toLowerCase().contains("win") ? "npm.cmd" : "npm";

                    List<String> cmd = List.of(npmCommand, "run", "dev");

                    // The working directory is the myproject subfolder of the task files root
                    // path.
                    ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File(root + System.getProperty("file.separator") + "myproject"));
                    // Merging stderr into stdout gives the console one stream holding both build
                    // errors and normal output.
                    pb.redirectErrorStream(true);
                    final Process process = pb.start();

                    final Project project = ApplicationManager.getApplication().getService(PluginRegistry.class).getCurrentProject();
                    final OSProcessHandler handler = new OSProcessHandler(process, String.join(" ", npmCommand));

                    final ConsoleView console = TextConsoleBuilderFactory.getInstance().createBuilder(project).getConsole();
                    console.attachToProcess(handler);

                    final RunContentDescriptor descriptor = new RunContentDescriptor(console, handler, console.getComponent(), "Run Dev : " + task.getTitle());
                    RunContentManager.getInstance(project).showRunContent(new DefaultRunExecutor(), descriptor);

                    // startNotify begins reading process output only after the console is attached
                    // and shown, so early lines reach the console.
                    handler.startNotify();

                } catch (Throwable t) {
                    // Any failure to start or display the process is only printed to standard
                    // error; the action still returns 0.
                    t.printStackTrace();
                }
                return 0;
            });

        } else {
            BrowserUtil.browse(taskFilesService.getEntryPointFile(task));
        }
    }

    @Override
    public void debugTask(Task task) {
        // do nothing
    }
}
