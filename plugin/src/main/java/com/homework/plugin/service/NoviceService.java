/*
 * Switches between novice and pro modes by having IdeaInterfaceService hide or show the IDE
 * navigation bars.
 */
package com.homework.plugin.service;

import com.intellij.openapi.application.ApplicationManager;

public final class NoviceService {
    public void switchMode(boolean isNovice) {
        if (isNovice) {
            switchToNoviceMode();
            // Only entering novice mode re-initiates the plugin tool windows, after the bars are
            // hidden; pro mode just shows the bars again.
            PluginToolWindowManager.getInstance().initiateToolWindows();
        } else {
            switchToProMode();
        }
    }

    public void switchToNoviceMode() {
        var interfaceService = ApplicationManager.getApplication().getService(IdeaInterfaceService.class);
        interfaceService.hideIdeaNavBars();
    }

    public void switchToProMode() {
        var interfaceService = ApplicationManager.getApplication().getService(IdeaInterfaceService.class);
        interfaceService.showIdeaNavBars();
    }
}
