// Stand-in for the IDE's JBCefCookie: a cookie handed to the browser stand-in.
package com.intellij.ui.jcef;

public class JBCefCookie {

    private final String name;

    /**
     * Only the name is kept; the IDE's cookie keeps every argument.
     */
    public JBCefCookie(String name, String value, String domain, String path, boolean secure, boolean httpOnly) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
