// Stand-in for the IDE's AnAction: a menu action; the host calls update() before showing it and actionPerformed() on a click.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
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
}
