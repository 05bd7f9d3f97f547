// Stand-in for the IDE's CommonBundle: common dialog titles.
package com.intellij;

public final class CommonBundle {
    private CommonBundle() {
    }

    public static String getErrorTitle() {
        return "Error";
    }
}
