// Stand-in for the IDE's JBCefApp: there is no embedded browser here, so it is never supported.
package com.intellij.ui.jcef;

public class JBCefApp {

    /**
     * Always false in this stub; the IDE answers true where JCEF is available.
     */
    public static boolean isSupported() {
        return false;
    }
}
