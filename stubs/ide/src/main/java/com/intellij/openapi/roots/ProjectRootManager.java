// Stand-in for the IDE's ProjectRootManager: a project's SDK and the content/source folders of its modules.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project's SDK (kept in memory, none at first) and the folders of its modules.
 */
public class ProjectRootManager {
    private static final Map<Project, ProjectRootManager> MANAGERS = new WeakHashMap<>();

    private final Project project;
    private Sdk projectSdk;

    protected ProjectRootManager(@NotNull Project project) {
        this.project = project;
    }

    public static ProjectRootManager getInstance(@NotNull Project project) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(project, ProjectRootManager::new);
        }
    }

    @Nullable
    public synchronized Sdk getProjectSdk() {
        return projectSdk;
    }

    public synchronized void setProjectSdk(@Nullable Sdk sdk) {
        // The SDK is stored with no write-action check, unlike the IDE, which requires
        // setProjectSdk to run in a write action.
        projectSdk = sdk;
        System.out.println("[ide] project SDK of " + project.getName() + ": " + sdk);
    }

    @Nullable
    public synchronized String getProjectSdkName() {
        return projectSdk == null ? null : projectSdk.getName();
    }

    @NotNull
    public VirtualFile[] getContentSourceRoots() {
        List<VirtualFile> result = new ArrayList<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            result.addAll(List.of(ModuleRootManager.getInstance(module).getSourceRoots()));
        }
        return result.toArray(VirtualFile.EMPTY_ARRAY);
    }
}
