// Stand-in for the IDE's VirtualFileSystem: finds files by path and carries out file changes.
package com.intellij.openapi.vfs;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file system of {@link VirtualFile}s: lookup by path and the changes a file asks for.
 */
public abstract class VirtualFileSystem {

    protected VirtualFileSystem() {
    }

    @NotNull
    public abstract String getProtocol();

    @Nullable
    public abstract VirtualFile findFileByPath(@NotNull String path);

    public abstract void refresh(boolean asynchronous);

    @Nullable
    public abstract VirtualFile refreshAndFindFileByPath(@NotNull String path);

    public abstract void deleteFile(Object requester, @NotNull VirtualFile file) throws IOException;

    public abstract void moveFile(Object requester, @NotNull VirtualFile file, @NotNull VirtualFile newParent) throws IOException;

    public abstract void renameFile(Object requester, @NotNull VirtualFile file, @NotNull String newName) throws IOException;

    @NotNull
    public abstract VirtualFile createChildFile(Object requester, @NotNull VirtualFile parent, @NotNull String name) throws IOException;

    @NotNull
    public abstract VirtualFile createChildDirectory(Object requester, @NotNull VirtualFile parent, @NotNull String name) throws IOException;

    @NotNull
    public abstract VirtualFile copyFile(Object requester, @NotNull VirtualFile file, @NotNull VirtualFile newParent, @NotNull String copyName)
            throws IOException;

    @NotNull
    public String extractPresentableUrl(@NotNull String path) {
        return path.replace('/', java.io.File.separatorChar);
    }
}
