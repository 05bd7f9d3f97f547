/*
 * Provides the Rider-side SDK and project-opening steps. setUpSdk only inspects the project SDK.
 * openProject builds a .csproj path from a configured project name and the plugin's project
 * folder, then asks Rider's SolutionManager to open that file. The opened Project comes back
 * asynchronously through a Kotlin Continuation and is stored in PluginRegistry as the current
 * project.
 */
package com.homework.plugin.service;

import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.SdkService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ThrowableRunnable;
import com.jetbrains.rider.projectView.SolutionManager;

import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.Logger;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.jetbrains.annotations.NotNull;

public class CSharpSdkService implements SdkService {

    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class)
            .getLogger();

    /**
     * Stops at once when the project already has an SDK; when none is set, the method also ends
     * without changing anything.
     */
    public void setUpSdk(Project project) {
        Sdk projectSdk = ProjectRootManager.getInstance(project).getProjectSdk();
        if (Objects.nonNull(projectSdk)) {
            return;
        }

    }

    public void openProject() {
        PluginPropertiesService propertiesService = ApplicationManager.getApplication()
                .getService(PluginPropertiesService.class);
        var projectName = propertiesService
                .getProperty("project.rider.name");

        // The file is <project folder>/<name>.csproj; with project.rider.name set to Lab, it
        // resolves to .../Lab.csproj.
        Path sourcePath = Path.of(ApplicationManager.getApplication()
                .getService(PluginProjectService.class)
                        .getProjectFilePathAsString(),
                projectName + ".csproj");

        // Refreshing first lets a file written to disk outside the IDE be found; vFile is null
        // when nothing exists at the path.
        var vFile = VirtualFileManager.getInstance().refreshAndFindFileByNioPath(sourcePath);

        ThrowableRunnable<Throwable> r = () -> {
            try {
                SolutionManager.INSTANCE.openExistingProject(null, true, vFile, false, true,
                        new Continuation<Project>() {
                            @Override
                            public @NotNull CoroutineContext getContext() {
                                CoroutineContext context = EmptyCoroutineContext.INSTANCE;

                                return context;
                            }

                            @Override
                            public void resumeWith(@NotNull Object o) {
                                // resumeWith receives Kotlin's result value, which on failure is a
                                // failure wrapper rather than a Project, so only a successful open
                                // updates the registry.
                                if (o instanceof Project) {
                                    ApplicationManager.getApplication()
                                            .getService(PluginRegistry.class)
                                            .setCurrentProject((Project) o);
                                    System.out.println("Current project set : " + o);
                                }
                            }
                        });
            } catch (Throwable t) {
                System.out.println(t);
                t.printStackTrace();
            }
        };
        try {
            // Runs the open request under a read lock; errors are printed here or by the inner
            // catch and never rethrown.
            ReadAction.run(r);
        } catch (Throwable t) {
            System.out.println(t);
            t.printStackTrace();
        }
    }

}
