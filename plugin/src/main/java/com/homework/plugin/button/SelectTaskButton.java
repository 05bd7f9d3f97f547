/*
 * Opens the task chooser dialog after the shared server, project and login checks.
 */
package com.homework.plugin.button;

import com.homework.plugin.dialog.TheNewTaskChooserDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

public class SelectTaskButton extends AbstractButton{

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        if (!isServerAvailable()) {
            return;
        }

        final Project project = anActionEvent.getProject();

        if (!performCheck(project)) {
            return;
        }
        setActivity(project);

        TheNewTaskChooserDialog dialog = new TheNewTaskChooserDialog(project, true);
        final String title = dialog.getTitle();
        // The dialog is shown only when its title is non-null and non-empty; otherwise the action
        // ends without any message.
        if (title != null && title.length() > 0) {
            dialog.show();
        }
    }
}
