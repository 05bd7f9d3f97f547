// Stand-in for the IDE's WriteCommandAction: no undo stack or write lock here, the command just runs.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public final class WriteCommandAction {
    private WriteCommandAction() {
    }

    public static void runWriteCommandAction(Project project, Runnable runnable) {
        runnable.run();
    }
}
