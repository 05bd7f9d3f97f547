/*
 * Declares the SDK setup for a project and a project-opening step.
 */
package com.homework.plugin.service.lang;

import com.intellij.openapi.project.Project;

public interface SdkService {

    void setUpSdk(Project project);

    void openProject();
}
