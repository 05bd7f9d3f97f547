// Stand-in for the IDE's VirtualFileVisitor: callback for a recursive walk over files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

/**
 * Called for every file of a walk; {@link #visitFile} answers whether to go into a directory.
 */
public abstract class VirtualFileVisitor<T> {

    protected VirtualFileVisitor() {
    }

    public boolean visitFile(@NotNull VirtualFile file) {
        return true;
    }

    public void afterChildrenVisited(@NotNull VirtualFile file) {
    }
}
