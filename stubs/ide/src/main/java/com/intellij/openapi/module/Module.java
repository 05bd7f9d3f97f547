// Stand-in for the IDE's Module: a named part of a project with its own folder, sources and libraries.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryTable;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A named part of a project. Its content root is the folder of its module file; its sources are
 * the "src" folder in it.
 */
public class Module {
    private final Project project;
    private final String name;
    private final Path moduleDirectory;
    private final LibraryTable libraryTable = new LibraryTable();

    public Module(@NotNull Project project, @NotNull String name, @NotNull Path moduleDirectory) {
        this.project = project;
        this.name = name;
        this.moduleDirectory = moduleDirectory;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    /** The module's folder (its content root). */
    @NotNull
    public Path getModuleDirectory() {
        return moduleDirectory;
    }

    /** The libraries of this module. */
    @NotNull
    public LibraryTable getLibraryTable() {
        return libraryTable;
    }

    public void setSdkInherited(boolean sdkInherited) {
    }

    @Override
    public String toString() {
        return "Module " + name;
    }
}
