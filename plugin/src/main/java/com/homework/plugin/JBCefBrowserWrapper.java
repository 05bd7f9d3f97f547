package com.homework.plugin;

import com.intellij.ui.jcef.JBCefBrowser;

/**
 * Holds at most one browser at a time: each create call disposes the previous one before storing
 * the new one.
 */
public class JBCefBrowserWrapper {

    private JBCefBrowser browser;

    public JBCefBrowser createBrowser(String url) {
        if (browser != null) {
            browser.dispose();
        }
        browser = PluginUtil.getJBCefBrowser(url);
        return browser;
    }

    public JBCefBrowser createBrowser() {
        if (browser != null) {
            browser.dispose();
        }
        browser = PluginUtil.getJBCefBrowser();
        return browser;
    }

    /**
     * Resetting to null keeps a later dispose or create call from disposing the same browser
     * twice.
     */
    public void dispose() {
        if (browser != null) {
            browser.dispose();
            browser = null;
        }
    }
}
