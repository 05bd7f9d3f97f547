// Stand-in for the IDE's VirtualFileManager: finds virtual files by path or URL (local files on disk).
package com.intellij.openapi.vfs;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry point for finding virtual files; paths and "file://" URLs are looked up on disk.
 */
public class VirtualFileManager {
    private static final VirtualFileManager INSTANCE = new VirtualFileManager();

    protected VirtualFileManager() {
    }

    public static VirtualFileManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public VirtualFile findFileByNioPath(@NotNull Path path) {
        return LocalFileSystem.getInstance().findFileByNioFile(path);
    }

    @Nullable
    public VirtualFile refreshAndFindFileByNioPath(@NotNull Path path) {
        return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path);
    }
}
