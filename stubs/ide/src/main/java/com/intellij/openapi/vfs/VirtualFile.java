// Stand-in for the IDE's VirtualFile: a file or directory of a VirtualFileSystem (real files for LocalFileSystem).
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or directory. Changes (create, delete, rename, content) go through its file system.
 */
public abstract class VirtualFile implements UserDataHolder {
    public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
    public static final String PROP_NAME = "name";
    private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();
    private Charset charset;

    protected VirtualFile() {
    }

    @NotNull
    public abstract String getName();

    @NotNull
    public abstract VirtualFileSystem getFileSystem();

    /** Path with '/' separators. */
    @NotNull
    public abstract String getPath();

    public abstract boolean isWritable();

    public abstract boolean isDirectory();

    public abstract boolean isValid();

    @Nullable
    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    @NotNull
    public abstract OutputStream getOutputStream(Object requester, long newModificationStamp, long newTimeStamp) throws IOException;

    @NotNull
    public abstract byte[] contentsToByteArray() throws IOException;

    public abstract long getTimeStamp();

    public abstract long getLength();

    public abstract void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable);

    @NotNull
    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(contentsToByteArray());
    }

    @NotNull
    public final OutputStream getOutputStream(Object requester) throws IOException {
        return getOutputStream(requester, -1, -1);
    }

    public void setWritable(boolean writable) throws IOException {
        throw new IOException("Not supported: " + getPath());
    }

    public void refresh(boolean asynchronous, boolean recursive) {
        refresh(asynchronous, recursive, null);
    }

    @NotNull
    public String getUrl() {
        return getFileSystem().getProtocol() + "://" + getPath();
    }

    /** The name shown to the user: the file name. */
    @NotNull
    public String getPresentableName() {
        return getName();
    }

    /**
     * Returns getPath unchanged, so symbolic links are not resolved; for local files the IDE gives
     * the path with links resolved.
     */
    @Nullable
    public String getCanonicalPath() {
        return getPath();
    }

    @Nullable
    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    @NotNull
    public String getNameWithoutExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public boolean isInLocalFileSystem() {
        return false;
    }

    /** The file on disk; only files of the local file system have one. */
    @NotNull
    public Path toNioPath() {
        throw new UnsupportedOperationException("Not a local file: " + getPath());
    }

    @Nullable
    public VirtualFile findChild(@NotNull String name) {
        VirtualFile[] children = getChildren();
        if (children == null) {
            return null;
        }
        for (VirtualFile child : children) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** Follows a '/'-separated path below this directory ("." and ".." included). */
    @Nullable
    public VirtualFile findFileByRelativePath(@NotNull String relativePath) {
        VirtualFile current = this;
        for (String part : relativePath.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            current = part.equals("..") ? current.getParent() : current.findChild(part);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    @NotNull
    public VirtualFile createChildData(Object requester, @NotNull String name) throws IOException {
        return getFileSystem().createChildFile(requester, this, name);
    }

    @NotNull
    public VirtualFile createChildDirectory(Object requester, @NotNull String name) throws IOException {
        return getFileSystem().createChildDirectory(requester, this, name);
    }

    @NotNull
    public VirtualFile findOrCreateChildData(Object requester, @NotNull String name) throws IOException {
        VirtualFile child = findChild(name);
        return child != null ? child : createChildData(requester, name);
    }

    public void delete(Object requester) throws IOException {
        getFileSystem().deleteFile(requester, this);
    }

    public void rename(Object requester, @NotNull String newName) throws IOException {
        getFileSystem().renameFile(requester, this, newName);
    }

    public void setBinaryContent(@NotNull byte[] content) throws IOException {
        try (OutputStream out = getOutputStream(this)) {
            out.write(content);
        }
    }

    /**
     * With no charset set this gives UTF-8, whereas the IDE falls back to the encoding configured
     * for the file or project.
     */
    @NotNull
    public Charset getCharset() {
        return charset != null ? charset : StandardCharsets.UTF_8;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getUserData(@NotNull Key<T> key) {
        return (T) userData.get(key);
    }

    @Override
    public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
        if (value == null) {
            userData.remove(key);
        } else {
            userData.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "VirtualFile: " + getPath();
    }

    /** Output stream that hands its bytes to {@code target} when closed. */
    protected static OutputStream bufferedOutput(java.util.function.Consumer<byte[]> target) {
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                target.accept(toByteArray());
            }
        };
    }
}
