// Stand-in for the IDE's ModuleManager: the modules of a project (the project folder is the first one).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The modules of a project, in memory. The project folder itself is the first module, named
 * after the project.
 */
public class ModuleManager {
    private static final Map<Project, ModuleManager> MANAGERS = new WeakHashMap<>();

    private final Project project;
    private final List<Module> modules = new ArrayList<>();

    protected ModuleManager(@NotNull Project project) {
        this.project = project;
        if (project.getBasePath() != null) {
            modules.add(new Module(project, project.getName(), Path.of(project.getBasePath())));
        }
    }

    public static ModuleManager getInstance(@NotNull Project project) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(project, ModuleManager::new);
        }
    }

    @NotNull
    Project getProject() {
        return project;
    }

    @NotNull
    public synchronized Module[] getModules() {
        return modules.toArray(new Module[0]);
    }

    @Nullable
    public synchronized Module findModuleByName(@NotNull String name) {
        for (Module module : modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    @NotNull
    public ModifiableModuleModel getModifiableModel() {
        return new ModifiableModuleModel(this);
    }

    synchronized void addModule(@NotNull Module module) {
        modules.add(module);
    }
}
