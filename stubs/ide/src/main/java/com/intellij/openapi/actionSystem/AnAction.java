// Stand-in for the IDE's AnAction: a menu action; the host calls update() before showing it and actionPerformed() on a click.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
    }

    public AnAction(String text) {
        templatePresentation.setText(text);
    }

    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    /** The presentation each event's presentation starts from. */
    public Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public String getTemplateText() {
        return templatePresentation.getText();
    }
}
