// Stand-in for the IDE's ModuleRootManager: a module's content and source folders on disk.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * A module's content root (its folder) and source root (its "src" folder), where they exist.
 */
public class ModuleRootManager {
    private final Module module;

    protected ModuleRootManager(@NotNull Module module) {
        this.module = module;
    }

    public static ModuleRootManager getInstance(@NotNull Module module) {
        // A fresh manager on each call; the IDE returns the module's single service.
        return new ModuleRootManager(module);
    }

    @NotNull
    public VirtualFile[] getContentRoots() {
        VirtualFile root = LocalFileSystem.getInstance().findFileByNioFile(module.getModuleDirectory());
        return root == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[] {root};
    }

    @NotNull
    public VirtualFile[] getSourceRoots() {
        VirtualFile src = LocalFileSystem.getInstance().findFileByNioFile(module.getModuleDirectory().resolve("src"));
        return src == null || !src.isDirectory() ? VirtualFile.EMPTY_ARRAY : new VirtualFile[] {src};
    }

    @NotNull
    public ModifiableRootModel getModifiableModel() {
        return new ModifiableRootModel(module);
    }
}
