// Stand-in for the IDE's JBCefCookieManager: prints the cookies set for the browser stand-in.
package com.intellij.ui.jcef;

public class JBCefCookieManager {

    public boolean setCookie(String url, JBCefCookie cookie, boolean doSync) {
        // Sets no cookie here, unlike the IDE, which stores it in the browser.
        System.out.println("[ide] browser cookie for " + url + ": " + cookie.getName());
        return true;
    }
}
