// Stand-in for the IDE's CompileStatusNotification: told when a compile request has finished.
package com.intellij.openapi.compiler;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a compile request has finished, with its error and warning counts.
 */
@FunctionalInterface
public interface CompileStatusNotification {
    void finished(boolean aborted, int errors, int warnings, @NotNull CompileContext compileContext);
}
