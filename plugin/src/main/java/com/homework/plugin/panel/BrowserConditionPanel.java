/*
 * Shows a task's condition as a web page in an embedded browser, loaded with the user's session.
 * The static task key must be set before the constructor runs, which then builds the browser
 * component, stacks it vertically and hands the given key and mouse adapters to both that
 * component and the panel.
 */
package com.homework.plugin.panel;

import com.homework.plugin.Configuration;
import com.homework.plugin.JBCefBrowserWrapper;
import com.homework.plugin.PluginUtil;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.ui.jcef.JBCefCookie;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class BrowserConditionPanel extends JPanel {
    /**
     * Read only by the constructor; while it is null, the panel is built empty, with no layout,
     * browser or listeners.
     */
    public static String taskKey;
    private final JBCefBrowserWrapper browserWrapper;

    public BrowserConditionPanel(KeyAdapter keyAdapter, MouseAdapter mouseAdapter, JBCefBrowserWrapper browserWrapper) {
        this.browserWrapper = browserWrapper;
        if (BrowserConditionPanel.taskKey == null) {
            return;
        }
        setAutoscrolls(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(getConditionInnerPanel(BrowserConditionPanel.taskKey));

        // Listeners go on every child as well as on the panel, so that events landing on the
        // browser component reach the adapters too.
        Component[] components = getComponents();
        for (Component component : components) {
            if (keyAdapter != null) {
                component.addKeyListener(keyAdapter);
            }

            if (mouseAdapter != null) {
                component.addMouseListener(mouseAdapter);
            }
        }
        if (keyAdapter != null) {
            addKeyListener(keyAdapter);
        }

        if (mouseAdapter != null) {
            addMouseListener(mouseAdapter);
        }
    }

    private JComponent getConditionInnerPanel(String taskKey) {
        String sessionValue = PluginUtil.getSession(PluginUtil.getPluginProject());

        // Takes the configured condition URL with the host added and formats the task key into it.
        String conditionUrl = String.format(Configuration.getProperties().getStringWithAppendedHost("homework.task.condition.url"), taskKey);
        StringBuilder conditionUrlBuilder = new StringBuilder(conditionUrl);

        // The light look is requested only outside the dark theme; under the dark theme no
        // parameter is added.
        if (!UIUtil.isUnderDarcula()) {
            conditionUrlBuilder.append("?daynight=light");
        }
        JBCefBrowser browser = this.browserWrapper.createBrowser();

        // The stored session id is set as a JSESSIONID cookie before loadURL, so the page request
        // carries the user's session.
        JBCefCookie loginCookie = new JBCefCookie("JSESSIONID", sessionValue, ".homework.example", "/", false, false);
        browser.getJBCefCookieManager().setCookie("https://homework.example", loginCookie, false);

        browser.loadURL(conditionUrlBuilder.toString());

        JComponent result = browser.getComponent();
        // Fixed preferred size of 700 by 3000 pixels, whatever the page's real length.
        result.setPreferredSize(new Dimension(700, 3000));
        return  result;
    }
}
