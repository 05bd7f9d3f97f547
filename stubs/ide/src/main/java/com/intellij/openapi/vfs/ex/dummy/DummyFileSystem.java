// Stand-in for the IDE's DummyFileSystem: an in-memory tree of virtual files (e.g. the sides of a diff).
package com.intellij.openapi.vfs.ex.dummy;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.VirtualFileWithId;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Files that live only in memory. Each {@link #createRoot} starts a new tree; files are found by id.
 * The fire... methods are the change notifications; nothing in this host listens to them.
 */
public class DummyFileSystem extends VirtualFileSystem {
    public static final String PROTOCOL = "dummy";
    private static DummyFileSystem instance;

    private final Map<Integer, VirtualFile> filesById = new ConcurrentHashMap<>();

    protected DummyFileSystem() {
    }

    /**
     * A lazily made static singleton; the IDE gets this file system from its VirtualFileManager by
     * protocol instead.
     */
    public static synchronized DummyFileSystem getInstance() {
        if (instance == null) {
            instance = new DummyFileSystem();
        }
        return instance;
    }

    /** Starts a new in-memory tree whose root directory has the given name. */
    public VirtualFile createRoot(String name) {
        DummyFile root = new DummyFile(null, name, true);
        fireFileCreated(null, root);
        return root;
    }

    @Nullable
    public VirtualFile findById(int id) {
        return filesById.get(id);
    }

    @Override
    @NotNull
    public String getProtocol() {
        return PROTOCOL;
    }

    /** Paths look like "id/child/..." where id is the root's id. */
    @Override
    @Nullable
    public VirtualFile findFileByPath(@NotNull String path) {
        String[] parts = path.split("/", 2);
        try {
            VirtualFile root = findById(Integer.parseInt(parts[0]));
            return root == null || parts.length == 1 ? root : root.findFileByRelativePath(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    @NotNull
    public String extractPresentableUrl(@NotNull String path) {
        return path;
    }

    @Override
    public void refresh(boolean asynchronous) {
        // nothing to reload: the files are in memory
    }

    @Override
    @Nullable
    public VirtualFile refreshAndFindFileByPath(@NotNull String path) {
        return findFileByPath(path);
    }

    @Override
    public void deleteFile(Object requester, @NotNull VirtualFile file) throws IOException {
        DummyFile dummy = own(file);
        fireBeforeFileDeletion(requester, file);
        DummyFile parent = dummy.parent;
        if (parent != null) {
            parent.children.remove(dummy);
        }
        dummy.valid = false;
        filesById.remove(dummy.id);
        fireFileDeleted(requester, file, file.getName(), parent);
    }

    @Override
    public void moveFile(Object requester, @NotNull VirtualFile file, @NotNull VirtualFile newParent) throws IOException {
        DummyFile dummy = own(file);
        DummyFile target = own(newParent);
        if (dummy.parent != null) {
            dummy.parent.children.remove(dummy);
        }
        dummy.parent = target;
        target.children.add(dummy);
    }

    @Override
    public void renameFile(Object requester, @NotNull VirtualFile file, @NotNull String newName) throws IOException {
        DummyFile dummy = own(file);
        String oldName = dummy.name;
        fireBeforePropertyChange(requester, file, VirtualFile.PROP_NAME, oldName, newName);
        dummy.name = newName;
        firePropertyChanged(requester, file, VirtualFile.PROP_NAME, oldName, newName);
    }

    @Override
    @NotNull
    public VirtualFile createChildFile(Object requester, @NotNull VirtualFile parent, @NotNull String name) throws IOException {
        DummyFile file = new DummyFile(own(parent), name, false);
        fireFileCreated(requester, file);
        return file;
    }

    @Override
    @NotNull
    public VirtualFile createChildDirectory(Object requester, @NotNull VirtualFile parent, @NotNull String name) throws IOException {
        DummyFile dir = new DummyFile(own(parent), name, true);
        fireFileCreated(requester, dir);
        return dir;
    }

    @Override
    @NotNull
    public VirtualFile copyFile(Object requester, @NotNull VirtualFile file, @NotNull VirtualFile newParent, @NotNull String copyName)
            throws IOException {
        if (file.isDirectory()) {
            VirtualFile dir = createChildDirectory(requester, newParent, copyName);
            for (VirtualFile child : file.getChildren()) {
                copyFile(requester, child, dir, child.getName());
            }
            return dir;
        }
        VirtualFile copy = createChildFile(requester, newParent, copyName);
        copy.setBinaryContent(file.contentsToByteArray());
        return copy;
    }

    /**
     * All seven fire methods have empty bodies, whereas the IDE's versions deliver each change as
     * an event to file listeners.
     */
    protected void fireFileCreated(Object requester, @NotNull VirtualFile file) {
    }

    protected void fireBeforeFileDeletion(Object requester, @NotNull VirtualFile file) {
    }

    protected void fireFileDeleted(Object requester, @NotNull VirtualFile file, @NotNull String fileName, @Nullable VirtualFile parent) {
    }

    protected void fireBeforePropertyChange(Object requester, @NotNull VirtualFile file, @NotNull String propertyName,
                                            Object oldValue, Object newValue) {
    }

    protected void firePropertyChanged(Object requester, @NotNull VirtualFile file, @NotNull String propertyName,
                                       Object oldValue, Object newValue) {
    }

    protected void fireBeforeContentsChange(Object requester, @NotNull VirtualFile file) {
    }

    protected void fireContentsChanged(Object requester, @NotNull VirtualFile file, long modificationStamp) {
    }

    private DummyFile own(VirtualFile file) throws IOException {
        if (file instanceof DummyFile && ((DummyFile) file).getFileSystem() == this) {
            return (DummyFile) file;
        }
        throw new IOException("Not a file of this in-memory file system: " + file.getPath());
    }

    /** An in-memory file or directory. */
    private final class DummyFile extends VirtualFile implements VirtualFileWithId {
        private final int id = DummyFileIdGenerator.next();
        private final boolean directory;
        private final List<DummyFile> children = new ArrayList<>();
        private DummyFile parent;
        private String name;
        private byte[] content = new byte[0];
        private boolean valid = true;
        private boolean writable = true;
        private long timeStamp = System.currentTimeMillis();

        DummyFile(DummyFile parent, String name, boolean directory) {
            this.parent = parent;
            this.name = name;
            this.directory = directory;
            if (parent != null) {
                parent.children.add(this);
            }
            filesById.put(id, this);
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        @NotNull
        public String getName() {
            return name;
        }

        @Override
        @NotNull
        public VirtualFileSystem getFileSystem() {
            return DummyFileSystem.this;
        }

        @Override
        @NotNull
        public String getPath() {
            return parent == null ? String.valueOf(id) : parent.getPath() + '/' + name;
        }

        @Override
        public boolean isWritable() {
            return writable;
        }

        @Override
        public void setWritable(boolean writable) {
            this.writable = writable;
        }

        @Override
        public boolean isDirectory() {
            return directory;
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        @Nullable
        public VirtualFile getParent() {
            return parent;
        }

        @Override
        public VirtualFile[] getChildren() {
            return children.toArray(EMPTY_ARRAY);
        }

        @Override
        @NotNull
        public OutputStream getOutputStream(Object requester, long newModificationStamp, long newTimeStamp) throws IOException {
            if (directory) {
                throw new IOException("Directory has no content: " + getPath());
            }
            return bufferedOutput(bytes -> {
                fireBeforeContentsChange(requester, this);
                content = bytes;
                timeStamp = System.currentTimeMillis();
                fireContentsChanged(requester, this, timeStamp);
            });
        }

        @Override
        @NotNull
        public byte[] contentsToByteArray() {
            return content.clone();
        }

        @Override
        public long getTimeStamp() {
            return timeStamp;
        }

        @Override
        public long getLength() {
            return content.length;
        }

        @Override
        public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
            if (postRunnable != null) {
                postRunnable.run();
            }
        }
    }
}
