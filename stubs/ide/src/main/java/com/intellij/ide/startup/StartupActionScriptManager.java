// Stand-in for the IDE's StartupActionScriptManager: commands for the next start are printed.
package com.intellij.ide.startup;

import java.io.File;

/**
 * Only prints commands; the IDE saves them to run on restart.
 */
public final class StartupActionScriptManager {
    private StartupActionScriptManager() {
    }

    public static void addActionCommand(ActionCommand command) {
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
