/*
 * Keeps a file's bytes in memory for HWDummyFileSystem. Writes collect in a ByteArrayOutputStream
 * and reach the file in one step at close, where content and stamp change between the two events;
 * reads return copies, so the stored array changes only there.
 */
package com.homework.plugin.vf;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * An in-memory file of the HWDummyFileSystem. Its bytes are replaced when the stream returned by
 * getOutputStream is closed, and the file system tells its listeners before and after.
 */
class HWVirtualFileDataImpl extends HWVirtualFileImpl {
    /**
     * Starts empty, so a new file reads as zero bytes with length 0 until a stream is first
     * closed.
     */
    private byte[] content = new byte[0];
    private long modificationStamp = 0;

    HWVirtualFileDataImpl(HWDummyFileSystem hwDummyFileSystem, HWVirtualFileDirectoryImpl parent, String name) {
        super(hwDummyFileSystem, parent, name);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public VirtualFile[] getChildren() {
        return VirtualFile.EMPTY_ARRAY;
    }

    @Override
    @NotNull
    public OutputStream getOutputStream(final Object requester, final long newModificationStamp, long newTimeStamp)
            throws IOException {
        final HWDummyFileSystem fileSystem = (HWDummyFileSystem) getFileSystem();
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                super.close();
                // Fired before the swap, so listeners still see the old bytes and the old stamp.
                fileSystem.fireBeforeContentsChange(requester, HWVirtualFileDataImpl.this);
                long oldModificationStamp = modificationStamp;
                content = toByteArray();
                // A negative requested stamp means the old one plus one: stamp 4 with a request of
                // -1 gives 5, while a request of 10 sets 10.
                modificationStamp = newModificationStamp >= 0 ? newModificationStamp : modificationStamp + 1;
                fileSystem.fireContentsChanged(requester, HWVirtualFileDataImpl.this, oldModificationStamp);
            }
        };
    }

    @Override
    @NotNull
    public byte[] contentsToByteArray() {
        return content.clone();
    }

    @Override
    public long getLength() {
        return content.length;
    }
}
