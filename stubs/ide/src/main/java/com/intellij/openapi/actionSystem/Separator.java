// Stand-in for the IDE's Separator: a line between menu items.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
    private static final Separator INSTANCE = new Separator();

    private Separator() {
    }

    public static Separator getInstance() {
        return INSTANCE;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
