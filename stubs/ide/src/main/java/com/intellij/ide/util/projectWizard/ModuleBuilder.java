// Stand-in for the IDE's ModuleBuilder: creates a module folder and adds the module to a project.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.InvalidDataException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a module: its folder with a "src" folder, registered in a module model.
 */
public abstract class ModuleBuilder {
    private String moduleFilePath;

    /** The builders this host offers. */
    @NotNull
    public static List<ModuleBuilder> getAllBuilders() {
        return List.of(new JavaModuleBuilder());
    }

    @NotNull
    public abstract String getModuleTypeId();

    /**
     * The name is ignored in this stub; the IDE's builder keeps it for the new module.
     */
    public void setName(String name) {
    }

    public void setModuleFilePath(String moduleFilePath) {
        this.moduleFilePath = moduleFilePath;
    }

    /** Makes the module's folder and its "src" folder, then adds the module to the model. */
    @NotNull
    public Module createModule(@NotNull ModifiableModuleModel moduleModel)
            throws InvalidDataException, IOException, ModuleWithNameAlreadyExists, JDOMException, ConfigurationException {
        if (moduleFilePath == null) {
            throw new InvalidDataException("No module file path");
        }
        Path moduleDirectory = Path.of(moduleFilePath).toAbsolutePath().getParent();
        // Only the src folder is made here; the IDE's builder also sets up the module's content
        // and source roots.
        Files.createDirectories(moduleDirectory.resolve("src"));
        return moduleModel.newModule(moduleFilePath, getModuleTypeId());
    }
}
