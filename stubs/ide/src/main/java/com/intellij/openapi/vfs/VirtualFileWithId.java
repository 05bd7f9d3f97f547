// Stand-in for the IDE's VirtualFileWithId: a file with a numeric id.
package com.intellij.openapi.vfs;

/**
 * A file that has a numeric id in its file system.
 */
public interface VirtualFileWithId {
    int getId();
}
