/*
 * Supplies the Python versions of the SDK and project-opening hooks. setUpSdk looks up the
 * project's root manager and returns at once when the project already has an SDK configured;
 * openProject has an empty body.
 */
package com.homework.plugin.service;

import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.SdkService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;

import java.util.Objects;
import java.util.logging.Logger;

public class PythonSdkService implements SdkService {

    private final Logger LOG;

    public PythonSdkService() {
        // The logger comes from the application-level LoggerService once, when the service is
        // constructed.
        LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
    }

    @Override
    public void setUpSdk(Project project) {
        ProjectRootManager projectRootManager = ProjectRootManager.getInstance(project);
        if (Objects.nonNull(projectRootManager.getProjectSdk())) {
            return;
        }
    }

    @Override
    public void openProject() {}

}
