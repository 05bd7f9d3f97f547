// Stand-in for the IDE's DirectoryUtil: creates a chain of subfolders under a PSI directory.
package com.intellij.ide.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Creates subfolders on disk under a PSI directory.
 */
public final class DirectoryUtil {
    private DirectoryUtil() {
    }

    /**
     * Creates (or reuses) the folders named by {@code subDirName} split at {@code delim}, e.g.
     * "a.b" with "." gives base/a/b, and returns the last one.
     */
    public static PsiDirectory createSubdirectories(@NotNull String subDirName, @NotNull PsiDirectory baseDirectory,
                                                    @NotNull String delim) {
        VirtualFile directory = baseDirectory.getVirtualFile();
        try {
            for (String name : subDirName.split(Pattern.quote(delim))) {
                if (name.isEmpty()) {
                    continue;
                }
                VirtualFile child = directory.findChild(name);
                directory = child != null ? child : directory.createChildDirectory(DirectoryUtil.class, name);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return baseDirectory.getManager().findDirectory(directory);
    }
}
