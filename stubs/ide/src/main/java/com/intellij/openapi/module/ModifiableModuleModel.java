// Stand-in for the IDE's ModifiableModuleModel: modules added to a project, taking effect on commit.
package com.intellij.openapi.module;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * New modules for a project; they join the project on {@link #commit()}.
 */
public class ModifiableModuleModel {
    private final ModuleManager manager;
    private final List<Module> added = new ArrayList<>();

    ModifiableModuleModel(@NotNull ModuleManager manager) {
        this.manager = manager;
    }

    /** A new module whose module file is {@code filePath}; its name is the file name without ".iml". */
    @NotNull
    public Module newModule(@NotNull String filePath, @NotNull String moduleTypeId) throws ModuleWithNameAlreadyExists {
        Path file = Path.of(filePath);
        String name = file.getFileName().toString().replaceFirst("\\.iml$", "");
        if (manager.findModuleByName(name) != null) {
            throw new ModuleWithNameAlreadyExists("Module '" + name + "' already exists");
        }
        Module module = new Module(manager.getProject(), name, file.toAbsolutePath().getParent());
        added.add(module);
        return module;
    }

    public void commit() {
        for (Module module : added) {
            manager.addModule(module);
        }
        added.clear();
    }
}
