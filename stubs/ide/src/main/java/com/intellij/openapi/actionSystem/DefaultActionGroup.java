// Stand-in for the IDE's DefaultActionGroup: a group whose children are added to it (from plugin.xml).
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new CopyOnWriteArrayList<>();

    public DefaultActionGroup() {
    }

    public void add(AnAction action) {
        children.add(action);
    }

    public void addSeparator() {
        children.add(Separator.getInstance());
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return children.toArray(new AnAction[0]);
    }
}
