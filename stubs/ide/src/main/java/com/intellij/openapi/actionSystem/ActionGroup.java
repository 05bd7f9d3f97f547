// Stand-in for the IDE's ActionGroup: an action that holds child actions (a menu).
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {

    public abstract AnAction[] getChildren(AnActionEvent e);

    /**
     * Ignored in this stub; the IDE's group keeps the flag to show itself as a submenu.
     */
    public void setPopup(boolean popup) {
    }

    /** A group is opened, not performed. */
    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
