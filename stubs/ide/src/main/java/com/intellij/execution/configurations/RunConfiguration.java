// Stand-in for the IDE's RunConfiguration: a named run setup of a project.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
    Project getProject();

    void setName(String name);
}
