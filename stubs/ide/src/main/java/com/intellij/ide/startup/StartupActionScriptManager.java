// Stand-in for the IDE's StartupActionScriptManager: commands for the next start are recorded and printed.
package com.intellij.ide.startup;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StartupActionScriptManager {
    /** Commands queued for the next start, in order; a test may read them. */
    public static final List<ActionCommand> COMMANDS = new CopyOnWriteArrayList<>();

    private StartupActionScriptManager() {
    }

    public static void addActionCommand(ActionCommand command) {
        COMMANDS.add(command);
        System.out.println("[ide] next-start command: " + command);
    }

    public interface ActionCommand {
    }

    public static class DeleteCommand implements ActionCommand {
        private final File source;

        public DeleteCommand(File source) {
            this.source = source;
        }

        @Override
        public String toString() {
            return "delete " + source;
        }
    }
}
