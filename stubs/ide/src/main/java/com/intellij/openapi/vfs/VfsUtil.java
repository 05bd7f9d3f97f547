// Stand-in for the IDE's VfsUtil: recursive walk and directory copy over virtual files.
package com.intellij.openapi.vfs;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers over virtual files.
 */
public final class VfsUtil {
    private VfsUtil() {
    }

    /** Visits the file and, where the visitor says so, its children, depth first. */
    public static void visitChildrenRecursively(@NotNull VirtualFile file, @NotNull VirtualFileVisitor<?> visitor) {
        if (visitor.visitFile(file) && file.isDirectory()) {
            VirtualFile[] children = file.getChildren();
            if (children != null) {
                for (VirtualFile child : children) {
                    visitChildrenRecursively(child, visitor);
                }
            }
        }
        visitor.afterChildrenVisited(file);
    }

    /**
     * Copies the children of {@code fromDir} into {@code toDir} (files the filter rejects are skipped;
     * a null filter takes all).
     */
    public static void copyDirectory(Object requester, @NotNull VirtualFile fromDir, @NotNull VirtualFile toDir,
                                     @Nullable VirtualFileFilter filter) throws IOException {
        for (VirtualFile child : fromDir.getChildren()) {
            if (filter != null && !filter.accept(child)) {
                continue;
            }
            if (child.isDirectory()) {
                VirtualFile newDir = toDir.getFileSystem().createChildDirectory(requester, toDir, child.getName());
                copyDirectory(requester, child, newDir, filter);
            } else {
                VirtualFile newFile = toDir.getFileSystem().createChildFile(requester, toDir, child.getName());
                newFile.setCharset(child.getCharset());
                newFile.setBinaryContent(child.contentsToByteArray());
            }
        }
    }
}
