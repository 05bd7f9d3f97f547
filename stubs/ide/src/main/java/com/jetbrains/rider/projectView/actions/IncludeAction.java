// Stand-in for the IDE's IncludeAction: puts items into the solution; here it prints them.
package com.jetbrains.rider.projectView.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.jetbrains.rider.projectView.ProjectElementView;

import java.util.List;

public class IncludeAction extends AnAction {
    public void execute(Project project, List<? extends ProjectElementView> items) {
        System.out.println("[ide] include in solution: " + items);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        System.out.println("[ide] include in solution: selection");
    }
}
