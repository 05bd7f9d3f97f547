/*
 * Shows a non-modal, undecorated dialog with a title label on top and an advertisement below. The
 * advertisement is either a static image scaled to 600x400 or a web page in an embedded JCEF
 * browser. The choice depends on a per-project user property and on whether the REST client
 * reports web-view support. For the web page, the REST client's session cookie is copied into a
 * new default cookie manager before the browser loads. The standard buttons are hidden, and
 * close() disposes the browser wrapper before it closes the dialog.
 */
package com.homework.plugin.dialog;

import com.homework.plugin.Configuration;
import com.homework.plugin.JBCefBrowserWrapper;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.client.RestApiClient;
import com.homework.plugin.client.RestApiClientFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.jcef.JBCefBrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.apache.http.cookie.Cookie;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvertisementDialog extends DialogWrapper {

    private static final Logger logger = LoggerFactory.getLogger(AdvertisementDialog.class);

    private final String taskLabel;
    private final Project project;
    private final JBCefBrowserWrapper browserWrapper = new JBCefBrowserWrapper();

    public AdvertisementDialog(@Nullable Project project, String taskLabel) {
        super(project, true);
        this.project = project;
        // Both fields must be set before init(), because init() builds the content through
        // createNorthPanel and createCenterPanel, which read taskLabel and project.
        this.taskLabel = taskLabel;
        setModal(false);
        init();
        setSize(600, 430);
        myOKAction.setEnabled(false);
        myCancelAction.setEnabled(false);
        // With no window frame, the one-pixel border drawn just below, slightly darker than the
        // background, is the only visible edge.
        setUndecorated(true);
        JRootPane rootPane = getRootPane();
        rootPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, rootPane.getBackground().darker()));
        // Hide the standard dialog buttons through DialogWrapper's private fields
        try {
            // The three hidden-button groups are each looked up in their own try block, so a field
            // that cannot be read skips only that group. A failure here is dropped silently, while
            // the next two are logged.
            Field myButtonsArray = DialogWrapper.class.getDeclaredField("myButtons");
            myButtonsArray.setAccessible(true);
            for (JButton jButton : (JButton[]) myButtonsArray.get(this)) {
                jButton.setVisible(false);
            }
        } catch (Exception ignored) {
        }
        try {
            Field myOptionsButtonsList = DialogWrapper.class.getDeclaredField("myOptionsButtons");
            myOptionsButtonsList.setAccessible(true);
            for (JButton jButton : (List<JButton>) myOptionsButtonsList.get(this)) {
                jButton.setVisible(false);
            }
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.dialog.advertisement.error.buttons"), e.getMessage());
        }
        try {
            Field myButtonMap = DialogWrapper.class.getDeclaredField("myButtonMap");
            myButtonMap.setAccessible(true);
            for (JButton jb : ((HashMap<?, JButton>) myButtonMap.get(this)).values()) {
                jb.setVisible(false);
            }
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.dialog.advertisement.error.buttons"), e.getMessage());
        }
    }

    @Nullable
    @Override
    protected JComponent createNorthPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel innerPanel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(600, 40));
        JLabel titleLabel = new JLabel();
        titleLabel.setText(taskLabel);
        innerPanel.add(titleLabel, BorderLayout.NORTH);
        panel.add(innerPanel);
        return panel;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(600, 400));

        // This stays false if the lookup throws, so errors fall back to the web page. For example,
        // a property of "true" gives the image, and "false" with no web-view support also gives
        // the image. A missing property gives false through Boolean.valueOf.
        boolean isHtmlDisabled = false;
        try {
            isHtmlDisabled = Boolean.valueOf(PluginUtil.getUserPropertyFromProjectByKey(
                    Configuration.getProperties().getString("homework.plugin.html.disable"), project))
                    || !RestApiClientFactory.CLIENT.isWebViewSupported();
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.dialog.advertisement.error.html.disable"), e.getMessage());
        }

        if (isHtmlDisabled) {
            panel.add(getStaticAdvertisementPanel());
        } else {
            panel.add(getHtmlAdvertisementPanel());
        }
        return panel;
    }

    private JComponent getStaticAdvertisementPanel() {
        JPanel adPanel = new JPanel();
        // The image is scaled to 600x400, matching the preferred size of the center panel.
        JLabel adLabel = new JLabel(new ImageIcon(new ImageIcon(getClass().getResource(Configuration.getProperties().getString("homework.advertisement.icon"))).getImage().getScaledInstance(600, 400, Image.SCALE_DEFAULT)));
        adPanel.add(adLabel);
        return adPanel;
    }

    private JComponent getHtmlAdvertisementPanel() {
        // Pass the REST client's session cookie on to the embedded browser
        HttpCookie httpCookie = new HttpCookie(Configuration.getProperties().getString("cookies.jsession.id"), "");
        for (Cookie cookie : RestApiClient.cookieStore.getCookies()) {
            if (cookie.getName().equals(Configuration.getProperties().getString("cookies.jsession.id"))) {
                httpCookie.setValue(cookie.getValue());
                httpCookie.setVersion(cookie.getVersion());
                httpCookie.setDomain(cookie.getDomain());
                httpCookie.setPath(cookie.getPath());
                break;
            }
        }
        CookieManager cookieManager = new CookieManager();
        // This replaces the JVM-wide default cookie handler each time the web panel is built.
        CookieHandler.setDefault(cookieManager);
        cookieManager.getCookieStore().add(URI.create(Configuration.getProperties().getString("homework.root.url")), httpCookie);
        String advertisementUrl = Configuration.getProperties().getStringWithAppendedHost("homework.advertisement.url");
        JBCefBrowser jbCefBrowser = browserWrapper.createBrowser(advertisementUrl);
        return jbCefBrowser.getComponent();
    }

    public void close() {
        // The browser is disposed first, then the dialog closes with the OK exit code.
        browserWrapper.dispose();
        super.close(OK_EXIT_CODE);
    }
}
