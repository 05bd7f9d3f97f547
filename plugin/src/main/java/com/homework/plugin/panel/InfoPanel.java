/*
 * Builds a vertical panel that shows a quest file's content, either rendered as HTML in an
 * embedded browser or reduced to text in a label. The constructor reads the file, picks one of the
 * two renderings, then attaches the given key and mouse listeners. A null file gives an empty
 * panel with no layout or listeners. `browserWrapper` supplies a new browser whenever the HTML
 * view is chosen.
 */
package com.homework.plugin.panel;

import com.homework.plugin.Configuration;
import com.homework.plugin.JBCefBrowserWrapper;
import com.homework.plugin.PluginUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.util.text.CharSequenceReader;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.io.IOException;
import java.util.Scanner;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoPanel extends JPanel {
    private static final Logger logger = LoggerFactory.getLogger(InfoPanel.class);

    private final JBCefBrowserWrapper browserWrapper;

    public InfoPanel(KeyAdapter keyAdapter, MouseAdapter mouseAdapter, VirtualFile virtualFile, Project project, JBCefBrowserWrapper browserWrapper) {
        this.browserWrapper = browserWrapper;
        // Returning here skips the layout, the content and the listener setup.
        if (virtualFile == null) {
            return;
        }
        setAutoscrolls(true);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));

        try {
            String questHtml = getQuestHtmlByVF(project, virtualFile);

            // Text mode is used when the project turns HTML off or the content has no `<body` tag.
            // A null property yields false, so HTML stays on.
            if (Boolean.valueOf(PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.html.disable"), project)) || !questHtml.contains("<body")) {
                add(getJLabelWithoutHtml(questHtml));
            } else {
                add(getInfoInnerPanel(questHtml, virtualFile));
            }
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.info.error.file.deny") + virtualFile.getPath());
        }

        // Only direct children get the listeners; components nested inside them do not.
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

    private JComponent getInfoInnerPanel(String questHtml, VirtualFile virtualFile) {
        JBCefBrowser jbCefBrowser = browserWrapper.createBrowser();
        jbCefBrowser.loadHTML(questHtml);

        JComponent component = jbCefBrowser.getComponent();
        // A fixed 700 by 3000 pixel preferred size gives the browser room in the layout, whatever
        // the page length.
        component.setPreferredSize(new Dimension(700, 3000));
        return component;
    }

    /**
     * Keeps only the text and turns each closing flow-breaking tag into `<br>`, wrapped in
     * `<html>` so the label renders the breaks. For example, `<p>Hi</p><p>Yo</p>` gives the text
     * Hi and Yo with a `<br>` after each paragraph.
     */
    private JLabel getJLabelWithoutHtml(String questHtml) throws IOException {
        ParserDelegator parserDelegator = new ParserDelegator();
        StringBuilder questText = new StringBuilder();
        questText.append("<html>");
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {

            @Override
            public void handleText(char[] data, int pos) {
                questText.append(data);
            }

            @Override
            public void handleEndTag(HTML.Tag t, int pos) {
                if (t.breaksFlow()) {
                    questText.append("<br>");
                }
            }
        };
        // Parsing starts at `<body`, so text inside the head, such as a title, is left out of the
        // label.
        String body = questHtml.contains("<body") ? questHtml.substring(questHtml.indexOf("<body")) : questHtml;
        // The false argument tells the parser not to act on a charset directive in the markup.
        parserDelegator.parse(new CharSequenceReader(body), callback, false);
        questText.append("</html>");
        questHtml = questText.toString();
        JLabel label = new JLabel(questHtml);
        // Adds 20 pixels of empty space on the left and right, none above or below.
        label.setBorder(JBUI.Borders.empty(0, 20));
        return label;
    }

    /**
     * Reads the whole file as UTF-8 text and adjusts the body class to the IDE theme.
     */
    private String getQuestHtmlByVF(Project project, VirtualFile virtualFile) throws IOException {
        StringBuilder questHtml = new StringBuilder();
        // Lines are joined with a line break, so words on separate lines stay apart.
        Scanner scanner = new Scanner(virtualFile.getInputStream(), "UTF-8").useDelimiter("\n");
        while (scanner.hasNext()) {
            // Every line, including the last, is followed by a newline.
            questHtml.append(scanner.nextLine()).append("\n");
        }
        scanner.close();
        String questContent = questHtml.toString();

        // Under a light theme each exact `<body class="dark-content` prefix becomes the light one,
        // while the rest of the class list stays. Under Darcula the content is left unchanged.
        if (!UIUtil.isUnderDarcula()) {
            String bodyDark = "<body class=\"dark-content";
            String bodyLight = "<body class=\"light-content";
            if (questContent.contains(bodyDark)) {
                questContent = questContent.replace(bodyDark, bodyLight);
            }
        }
        return questContent;
    }
}
