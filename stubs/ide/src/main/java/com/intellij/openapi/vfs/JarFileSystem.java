// Stand-in for the IDE's JarFileSystem: the inside of a jar on disk as virtual files.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.net.URI;
import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Jar contents, read through the JDK's zip file system. Paths look like "/x/lib.jar!/a/B.class".
 * Read-only.
 */
public class JarFileSystem extends VirtualFileSystem {
    public static final String PROTOCOL = "jar";
    public static final String JAR_SEPARATOR = "!/";
    private static final JarFileSystem INSTANCE = new JarFileSystem();

    protected JarFileSystem() {
    }

    public static JarFileSystem getInstance() {
        return INSTANCE;
    }

    /** The root of the jar that {@code file} is, or null if it cannot be opened as a zip. */
    @Nullable
    public VirtualFile getJarRootForLocalFile(@NotNull VirtualFile file) {
        return findFileByPath(file.getPath() + JAR_SEPARATOR);
    }

    /** The local jar file a jar path or jar entry belongs to. */
    @Nullable
    public VirtualFile getVirtualFileForJar(@Nullable VirtualFile entry) {
        if (entry == null) {
            return null;
        }
        String path = entry.getPath();
        int separator = path.indexOf(JAR_SEPARATOR);
        return separator < 0 ? null : LocalFileSystem.getInstance().findFileByPath(path.substring(0, separator));
    }

    @Override
    @NotNull
    public String getProtocol() {
        return PROTOCOL;
    }

    @Override
    @Nullable
    public VirtualFile findFileByPath(@NotNull String path) {
        int separator = path.indexOf(JAR_SEPARATOR);
        if (separator < 0) {
            return null;
        }
        String jarPath = path.substring(0, separator);
        String entryPath = path.substring(separator + 1);
        try {
            FileSystem zip = openZip(Path.of(jarPath).toAbsolutePath());
            Path entry = zip.getPath(entryPath);
            // Each call builds a new file object, so two lookups of one entry give different
            // instances. The IDE's file system hands back one cached file per path.
            return java.nio.file.Files.exists(entry) ? new PathVirtualFile(this, entry, jarPath + "!") : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static synchronized FileSystem openZip(Path jar) throws IOException {
        URI uri = URI.create("jar:" + jar.toUri());
        try {
            return FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(uri);
        }
    }

    @Override
    @Nullable
    public VirtualFile refreshAndFindFileByPath(@NotNull String path) {
        // Nothing is cached here, so this is the same lookup as findFileByPath.
        return findFileByPath(path);
    }

    @Override
    public void refresh(boolean asynchronous) {
        // read from the jar on every call
    }

    @Override
    public void deleteFile(Object requester, @NotNull VirtualFile file) throws IOException {
        throw new IOException("Jar contents are read-only");
    }

    @Override
    public void moveFile(Object requester, @NotNull VirtualFile file, @NotNull VirtualFile newParent) throws IOException {
        throw new IOException("Jar contents are read-only");
    }

    @Override
    public void renameFile(Object requester, @NotNull VirtualFile file, @NotNull String newName) throws IOException {
        throw new IOException("Jar contents are read-only");
    }

    @Override
    @NotNull
    public VirtualFile createChildFile(Object requester, @NotNull VirtualFile parent, @NotNull String name) throws IOException {
        throw new IOException("Jar contents are read-only");
    }

    @Override
    @NotNull
    public VirtualFile createChildDirectory(Object requester, @NotNull VirtualFile parent, @NotNull String name) throws IOException {
        throw new IOException("Jar contents are read-only");
    }

    @Override
    @NotNull
    public VirtualFile copyFile(Object requester, @NotNull VirtualFile file, @NotNull VirtualFile newParent, @NotNull String copyName)
            throws IOException {
        throw new IOException("Jar contents are read-only");
    }
}
