// Stand-in for the IDE's PythonRunConfiguration: runs a Python script from a working folder.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;

public class PythonRunConfiguration extends RunConfigurationBase {
    private String scriptName;
    private String workingDirectory;

    public PythonRunConfiguration(Project project, ConfigurationFactory factory) {
        super(project, factory, "");
    }

    public String getScriptName() {
        return scriptName;
    }

    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    /**
     * The folder set, else the project's folder.
     */
    public String getWorkingDirectory() {
        return workingDirectory != null ? workingDirectory
                : getProject() == null ? null : getProject().getBasePath();
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    @Override
    public String toString() {
        return "Python '" + getName() + "' script " + scriptName + ", working folder " + getWorkingDirectory();
    }
}
