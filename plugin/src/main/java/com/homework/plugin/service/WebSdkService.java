/*
 * Supplies SDK setup and project opening for the web platform as no-op methods that do nothing
 * when called.
 */
package com.homework.plugin.service;

import com.homework.plugin.service.lang.SdkService;
import com.intellij.openapi.project.Project;

public class WebSdkService implements SdkService {
    @Override
    public void setUpSdk(final Project project) {
    }

    @Override
    public void openProject() {
    }
}
