// Stand-in for the IDE's VirtualFileFilter: accepts or rejects a file.
package com.intellij.openapi.vfs;

/**
 * Accepts or rejects a file.
 */
@FunctionalInterface
public interface VirtualFileFilter {
    boolean accept(VirtualFile file);
}
