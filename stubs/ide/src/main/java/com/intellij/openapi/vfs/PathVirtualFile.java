// Stand-in for the IDE's file of a disk-backed file system: a VirtualFile over a java.nio.file.Path.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of the local file system (or inside a jar) read straight from its {@link Path}: no cache,
 * so a refresh has nothing to do. Two instances for the same path are equal.
 */
class PathVirtualFile extends VirtualFile {
    private final VirtualFileSystem fileSystem;
    private final Path path;
    /** Prefix put before the path's text, e.g. "/x/lib.jar!" for files inside a jar; "" for local files. */
    private final String prefix;

    PathVirtualFile(@NotNull VirtualFileSystem fileSystem, @NotNull Path path, @NotNull String prefix) {
        this.fileSystem = fileSystem;
        this.path = path;
        this.prefix = prefix;
    }

    @Override
    @NotNull
    public String getName() {
        Path fileName = path.getFileName();
        if (fileName != null) {
            return fileName.toString();
        }
        // a root: the jar's own name, or "" for "/"
        return prefix.isEmpty() ? path.toString() : prefix.substring(prefix.lastIndexOf('/') + 1, prefix.length() - 1);
    }

    @Override
    @NotNull
    public VirtualFileSystem getFileSystem() {
        return fileSystem;
    }

    @Override
    @NotNull
    public String getPath() {
        return prefix + path.toString().replace('\\', '/');
    }

    @Override
    public boolean isWritable() {
        return Files.isWritable(path);
    }

    @Override
    public void setWritable(boolean writable) throws IOException {
        if (!path.toFile().setWritable(writable)) {
            throw new IOException("Cannot change the writable flag of " + getPath());
        }
    }

    @Override
    public boolean isDirectory() {
        return Files.isDirectory(path);
    }

    @Override
    public boolean isValid() {
        return Files.exists(path);
    }

    @Override
    @Nullable
    public VirtualFile getParent() {
        Path parent = path.getParent();
        return parent == null ? null : new PathVirtualFile(fileSystem, parent, prefix);
    }

    @Override
    public VirtualFile[] getChildren() {
        if (!Files.isDirectory(path)) {
            return EMPTY_ARRAY;
        }
        try (Stream<Path> list = Files.list(path)) {
            return list.sorted().map(p -> new PathVirtualFile(fileSystem, p, prefix)).toArray(VirtualFile[]::new);
        } catch (IOException e) {
            return EMPTY_ARRAY;
        }
    }

    @Override
    @Nullable
    public VirtualFile findChild(@NotNull String name) {
        Path child = path.resolve(name);
        return Files.exists(child) ? new PathVirtualFile(fileSystem, child, prefix) : null;
    }

    @Override
    @NotNull
    public OutputStream getOutputStream(Object requester, long newModificationStamp, long newTimeStamp) throws IOException {
        // Both stamps are ignored here; the IDE applies them to the written file.
        return Files.newOutputStream(path);
    }

    @Override
    @NotNull
    public InputStream getInputStream() throws IOException {
        return Files.newInputStream(path);
    }

    @Override
    @NotNull
    public byte[] contentsToByteArray() throws IOException {
        return Files.readAllBytes(path);
    }

    @Override
    public long getTimeStamp() {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public long getLength() {
        try {
            return Files.size(path);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
        // Runs the callback at once even when asynchronous is true; the IDE runs it after the
        // refresh finishes.
        if (postRunnable != null) {
            postRunnable.run();
        }
    }

    @Override
    public boolean isInLocalFileSystem() {
        return fileSystem instanceof LocalFileSystem;
    }

    @Override
    @NotNull
    public Path toNioPath() {
        return path;
    }

    Path getNioPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PathVirtualFile)) {
            return false;
        }
        PathVirtualFile other = (PathVirtualFile) o;
        return fileSystem == other.fileSystem && getPath().equals(other.getPath());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getPath());
    }
}
