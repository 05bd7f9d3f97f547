/*
 * Checks the WebStorm flavour, signed in with the front-end learner's key. Run must hand
 * BrowserUtil only the task's index.html, and no Debug label may be showing. The files tree must
 * create an HTML file and rename files.
 */
package com.homework.plugin.lang;

import static com.homework.plugin.lang.FlavourTestSupport.openTask;
import static com.homework.plugin.lang.FlavourTestSupport.press;
import static com.homework.plugin.lang.FlavourTestSupport.taskFiles;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.task.Task;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Web flavour (WebStorm), signed in as the front-end learner: run opens the entry page, no Debug button; files tree. */
class WebFlavourTest {
    private static Project project;

    @BeforeAll
    static void start() {
        Messages.setTestAnswers();
        project = PluginTestSupport.startSignedIn("WebStorm", "dave-secret-key-0004");
    }

    @Test
    void runBrowsesTheIndexPageAndNoDebugIsShown() {
        Task task = openTask("com.homework.web.task0102");
        press("Run");
        PluginTestSupport.flushEdt();
        // index.html is the entry page, although about.html comes first.
        assertEquals(List.of(taskFiles().getTaskFilesRootPath(task).resolve("index.html").toString()), BrowserUtil.BROWSED);
        // An empty list means no label that is showing reads Debug; hidden labels do not count.
        assertEquals(List.of(), FlavourTestSupport.find(JLabel.class, label -> "Debug".equals(label.getText()) && label.isShowing()));
    }

    @Test
    void filesTreeCreatesPageAndRenamesFileAndFolder() {
        FlavourTestSupport.createAndRename(project, openTask("com.homework.web.task0102"), "HTML File", "contact", "contact.html", "mail.html", "site.css");
    }
}
