// Stand-in for the IDE's AnActionEvent: the project, presentation and data an action is updated or performed with.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

public class AnActionEvent {
    private final Project project;
    private final Presentation presentation;
    private final Map<String, Object> data;

    /**
     * @param data values by DataKey name (e.g. PlatformDataKeys.VIRTUAL_FILE.getName())
     */
    public AnActionEvent(Project project, Presentation presentation, String place, Map<String, Object> data) {
        // The place is not kept here; the IDE's event returns it from getPlace.
        this.project = project;
        this.presentation = presentation;
        this.data = data == null ? new HashMap<>() : data;
    }

    public Project getProject() {
        return project;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataKey<T> key) {
        return (T) data.get(key.getName());
    }
}
