/*
 * Base for the in-memory files and directories of HWDummyFileSystem. Each node keeps a fixed
 * parent, a name that only the file system renames, an id from the platform's dummy id generator,
 * and writable and valid flags. Paths are built by walking up through the parents.
 */
package com.homework.plugin.vf;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.openapi.vfs.ex.dummy.DummyFileIdGenerator;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;

import org.jetbrains.annotations.NotNull;

abstract class HWVirtualFileImpl extends VirtualFile implements VirtualFileWithId {
    private final HWDummyFileSystem hwDummyFileSystem;
    private final HWVirtualFileDirectoryImpl parent;
    private String name;
    /**
     * Starts true and is reported by isValid.
     */
    boolean myIsValid = true;
    /**
     * Taken once per object at construction, so each node gets its own id.
     */
    private final int id = DummyFileIdGenerator.next();
    private boolean isWritable = true;

    HWVirtualFileImpl(HWDummyFileSystem hwDummyFileSystem, HWVirtualFileDirectoryImpl parent, String name) {
        this.hwDummyFileSystem = hwDummyFileSystem;
        this.parent = parent;
        this.name = name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    @NotNull
    public VirtualFileSystem getFileSystem() {
        return hwDummyFileSystem;
    }

    @Override
    @NotNull
    public String getPath() {
        // Joins parent paths with "/". Under a root named "" the file "Main.java" in "Right
        // solution" gets the path "/Right solution/Main.java".
        return parent == null ? name : parent.getPath() + '/' + name;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isWritable() {
        return this.isWritable;
    }

    @Override
    public boolean isValid() {
        return myIsValid;
    }

    @Override
    public VirtualFile getParent() {
        return parent;
    }

    @Override
    public long getTimeStamp() {
        // No modification time is kept, so -1 is reported.
        return -1;
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
        // Hands this file to the platform refresh queue with the caller's flags and callback.
        RefreshQueue.getInstance().refresh(asynchronous, recursive, postRunnable, this);
    }

    /**
     * Sets whether the file is writable; files are writable by default.
     *
     * @param writable set if writable or not
     */
    @Override
    public void setWritable(boolean writable) {
        this.isWritable = writable;
    }
}
