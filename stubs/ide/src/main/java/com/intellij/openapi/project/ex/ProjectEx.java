// Stand-in for the IDE's ProjectEx: a project whose name can be set and which can be saved.
package com.intellij.openapi.project.ex;

import com.intellij.openapi.project.Project;

public interface ProjectEx extends Project {
    void setProjectName(String name);

    /** Saves the application's component state. */
    void save();
}
