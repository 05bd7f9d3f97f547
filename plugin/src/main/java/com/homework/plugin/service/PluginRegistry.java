/*
 * Holds mutable state shared across the plugin: the project PluginProjectService registers as
 * current, at most one tracked popup, and lists of day/night toggle buttons and avatar labels. UI
 * code registers those components so they can be found and updated together. Nothing is
 * synchronized. The list getters return the live lists, so additions through them or through the
 * register methods are seen by every caller.
 */
package com.homework.plugin.service;

import com.homework.plugin.component.ToggleDayNightButton;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;

public final class PluginRegistry {
    private Project currentProject;
    private JBPopup activePopup;
    private final List<ToggleDayNightButton> toggleDayNightButtons = new ArrayList<>();
    private final List<JLabel> userAvatarLabels = new ArrayList<>();
    private final List<JLabel> userBigAvatarLabels = new ArrayList<>();
    private Color toggleDayNightBg;

    public Project getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(Project currentProject) {
        this.currentProject = currentProject;
    }

    public JBPopup getActivePopup() {
        return activePopup;
    }

    /**
     * Neither closeOk here nor cancel below clears the field; only setActivePopup replaces the
     * reference.
     */
    public void closeActivePopup(InputEvent e) {
        if (Objects.nonNull(activePopup)) {
            activePopup.closeOk(e);
        }
    }

    public void cancelActivePopup() {
        if (Objects.nonNull(activePopup)) {
            activePopup.cancel();
        }
    }

    public void setActivePopup(JBPopup activePopup) {
        // The previous popup is cancelled only when it reports that it can close. Otherwise it is
        // not cancelled here and simply stops being tracked. Passing null clears tracking after
        // that check.
        if (this.activePopup != null && this.activePopup.canClose()) {
            this.activePopup.cancel();
        }
        this.activePopup = activePopup;
    }

    public void registerToggleDayNightButton(ToggleDayNightButton toggleDayNightButton) {
        // Duplicates are kept: registering the same button twice lists it twice.
        toggleDayNightButtons.add(toggleDayNightButton);
    }

    public List<ToggleDayNightButton> getToggleDayNightContainerList() {
        return toggleDayNightButtons;
    }

    public void registerUserAvatarLabel(JLabel avatarLabel) {
        userAvatarLabels.add(avatarLabel);
    }

    public List<JLabel> getUserAvatarLabels() {
        return userAvatarLabels;
    }

    public void registerUserBigAvatarLabel(JLabel avatarLabel) {
        userBigAvatarLabels.add(avatarLabel);
    }

    public List<JLabel> getUserBigAvatarLabels() {
        return userBigAvatarLabels;
    }
}
