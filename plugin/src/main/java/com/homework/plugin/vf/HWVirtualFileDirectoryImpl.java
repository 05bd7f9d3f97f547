/*
 * A directory of the in-memory file system: it holds its child nodes in a list and has no bytes of
 * its own, so both the read and the write path throw an IOException naming its path, and its
 * length is 0.
 */
package com.homework.plugin.vf;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An in-memory directory of the HWDummyFileSystem; its children are kept in the order they were
 * added.
 */
class HWVirtualFileDirectoryImpl extends HWVirtualFileImpl {
    private final List<HWVirtualFileImpl> children = new ArrayList<>();

    HWVirtualFileDirectoryImpl(HWDummyFileSystem hwDummyFileSystem, HWVirtualFileDirectoryImpl parent, String name) {
        super(hwDummyFileSystem, parent, name);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public VirtualFile[] getChildren() {
        // A new array on each call, so a caller changing it leaves the directory's list as it was.
        return children.toArray(new VirtualFile[0]);
    }

    void addChild(HWVirtualFileImpl child) {
        children.add(child);
    }

    /**
     * The removed file becomes invalid.
     */
    void removeChild(HWVirtualFileImpl child) {
        // The child is marked invalid even when it was not in the list, since the result of remove
        // is not checked.
        children.remove(child);
        child.myIsValid = false;
    }

    @Override
    @NotNull
    public OutputStream getOutputStream(Object requester, long newModificationStamp, long newTimeStamp)
            throws IOException {
        throw new IOException("Cannot write to the directory " + getPath());
    }

    @Override
    @NotNull
    public byte[] contentsToByteArray() throws IOException {
        throw new IOException("Cannot read the directory " + getPath() + " as a file");
    }

    @Override
    public long getLength() {
        return 0;
    }
}
