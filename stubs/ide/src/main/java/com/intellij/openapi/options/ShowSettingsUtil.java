// Stand-in for the IDE's ShowSettingsUtil: the settings dialog is not built; the request is recorded and printed.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShowSettingsUtil {
    /** Names of the settings pages asked for, in order; a test may read them. */
    public static final List<String> SHOWN = new CopyOnWriteArrayList<>();
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    public void showSettingsDialog(Project project, String nameToSelect) {
        SHOWN.add(nameToSelect);
        System.out.println("[ide] settings dialog: " + nameToSelect);
    }
}
