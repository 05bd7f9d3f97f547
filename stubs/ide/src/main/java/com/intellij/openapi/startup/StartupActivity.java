// Stand-in for the IDE's StartupActivity: the older post-startup contract (runActivity after the project opens).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public interface StartupActivity {
    void runActivity(Project project);
}
