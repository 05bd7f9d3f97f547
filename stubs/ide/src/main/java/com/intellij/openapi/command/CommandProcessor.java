// Stand-in for the IDE's CommandProcessor: no undo stack here, commands just run.
package com.intellij.openapi.command;

public class CommandProcessor {
    private static final CommandProcessor INSTANCE = new CommandProcessor();

    public static CommandProcessor getInstance() {
        return INSTANCE;
    }

    public void runUndoTransparentAction(Runnable action) {
        action.run();
    }
}
