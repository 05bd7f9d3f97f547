// Stand-in for the IDE's JBCefBrowser: no browser here; its component shows the URL or the HTML it is given.
package com.intellij.ui.jcef;

import javax.swing.JComponent;
import javax.swing.JEditorPane;

public class JBCefBrowser {

    private final JEditorPane pane = new JEditorPane("text/html", "");
    private final JBCefCookieManager cookieManager = new JBCefCookieManager();

    public JBCefBrowser() {
        pane.setEditable(false);
    }

    public JBCefBrowser(String url) {
        this();
        loadURL(url);
    }

    /**
     * The IDE's browser loads the page; this stub only prints the URL and shows it as escaped
     * text.
     */
    public void loadURL(String url) {
        System.out.println("[ide] browse " + url);
        String text = url == null ? "" : url.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        pane.setText("<html><body>" + text + "</body></html>");
    }

    public void loadHTML(String html) {
        pane.setText(html);
    }

    public JComponent getComponent() {
        return pane;
    }

    public JBCefCookieManager getJBCefCookieManager() {
        return cookieManager;
    }

    public void dispose() {
    }
}
