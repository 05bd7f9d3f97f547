// Stand-in for the IDE's ApplicationConfiguration: runs a Java main class with VM parameters.
package com.intellij.execution.application;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;

public class ApplicationConfiguration extends RunConfigurationBase {
    private String mainClassName;
    private String vmParameters;

    public ApplicationConfiguration(String name, Project project, ApplicationConfigurationType configurationType) {
        super(project, configurationType.getFactory(), name);
    }

    public ApplicationConfiguration(String name, Project project) {
        this(name, project, ApplicationConfigurationType.getInstance());
    }

    public ApplicationConfiguration(String name, Project project, ConfigurationFactory factory) {
        super(project, factory, name);
    }

    public void setMainClass(PsiClass psiClass) {
        mainClassName = psiClass.getQualifiedName();
    }

    public String getMainClassName() {
        return mainClassName;
    }

    public void setVMParameters(String vmParameters) {
        this.vmParameters = vmParameters;
    }

    /**
     * Always the project's base path in this stub, which cannot set a working folder; the IDE's
     * configuration keeps one with setWorkingDirectory.
     */
    public String getWorkingDirectory() {
        return getProject() == null ? null : getProject().getBasePath();
    }

    @Override
    public String toString() {
        return "Application '" + getName() + "' main class " + mainClassName + ", VM parameters '" + vmParameters
                + "', working folder " + getWorkingDirectory();
    }
}
