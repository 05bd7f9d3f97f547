// Stand-in for the IDE's ModifiableRootModel: a module's settings being changed.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.LibraryTable;

import org.jetbrains.annotations.NotNull;

/**
 * A module's settings being changed. Library changes go straight to the module's table, so
 * {@link #commit()} has nothing left to apply.
 */
public class ModifiableRootModel {
    private final Module module;

    ModifiableRootModel(@NotNull Module module) {
        this.module = module;
    }

    @NotNull
    public LibraryTable getModuleLibraryTable() {
        return module.getLibraryTable();
    }

    public void commit() {
        // changes are already applied
    }
}
