/*
 * Exercises the task files tree and its popup menus on a Java task. Once the tree shows
 * Solution.java, selecting that node opens it in an editor. A folder and a file are created
 * through the directory menu, with the first, invalid answer refused and asked again each time.
 * Files written straight to disk are shown after a repaint. Pip install opens no console, while
 * npm install opens one that reports "up to date". Deleting package.json is first cancelled and
 * then confirmed. The static tree field is shared with the node and fileMenu helpers.
 */
package com.homework.plugin.ide;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.toolwindow.filestree.DirectoryNode;
import com.homework.plugin.toolwindow.filestree.FileNode;
import com.homework.plugin.toolwindow.filestree.TaskFilesTree;
import com.homework.plugin.toolwindow.filestree.popup.DirectoryClickPopupMenu;
import com.homework.plugin.toolwindow.filestree.popup.FileClickPopupMenu;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindowManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import static com.homework.plugin.PluginTestSupport.onEdt;
import static com.homework.plugin.PluginTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

/** The task files tree (Java flavour): open a file, create a subfolder, delete with confirmation, pip/npm install items. */
class TaskFilesTreeTest {
    private static final String KEY = "com.homework.task.task0102";
    /**
     * The field is static so the EDT lambda can assign it and the helpers can read it; it stays
     * null until the polling below finds the tree.
     */
    private static TaskFilesTree tree;

    @Test
    void filesTreeMenusWorkOnTheTaskFiles() throws Exception {
        Project project = PluginTestSupport.startSignedIn(null);
        Ui.openTask(KEY);
        // Each poll looks up the tree again on the EDT, because the tool window may not hold it
        // yet, and waits until Solution.java has a node.
        waitFor(() -> {
            onEdt(() -> tree = Ui.all(ToolWindowManager.getInstance(project).getToolWindow("Tasks").getComponent(),
                    TaskFilesTree.class).stream().findFirst().orElse(null));
            return tree != null && node("Solution.java") != null;
        });
        DirectoryNode rootNode = (DirectoryNode) tree.getModel().getRoot();
        // The root node's virtual file gives the disk path that the Files checks below resolve
        // against.
        Path root = Path.of(rootNode.getVirtualFile().getPath());
        onEdt(() -> tree.setSelectionPath(new TreePath(node("Solution.java").getPath())));
        // Selecting the node is enough to open the file, so the test polls the editor's open log
        // for that path.
        waitFor(() -> FileEditorManager.getOpenLog().stream().anyMatch(p -> p.endsWith("task0102/Solution.java")));

        // a subfolder name without the package prefix is refused and asked again
        Messages.setTestAnswers("util", KEY + ".util");
        // The first answer, "util", lacks the package prefix and is refused. The second, KEY +
        // ".util", is accepted and creates the folder util under the root.
        onEdt(() -> item(new DirectoryClickPopupMenu(rootNode), "Directory").doClick());
        assertTrue(Files.isDirectory(root.resolve("util")));
        // The shown-message count is cumulative, 2 here and 4 after the file step, so each
        // refused-then-accepted step adds two.
        assertEquals(2, Messages.getShownMessages().size());

        // a file name that is already there is refused and asked again
        Messages.setTestAnswers("Solution.java", "notes.txt");
        onEdt(() -> item(new DirectoryClickPopupMenu(rootNode), "File").doClick());
        assertTrue(Files.exists(root.resolve("notes.txt")));
        assertEquals(4, Messages.getShownMessages().size());

        Files.writeString(Files.createDirectories(root.resolve("myproject")).resolve("requirements.txt"), "");
        // package.json holds only a name and a version, so npm has nothing to fetch.
        Files.writeString(root.resolve("package.json"), "{\"name\":\"tasks\",\"version\":\"1.0.0\"}");
        // The tree does not yet show the files written straight to disk; after the repaint they
        // have nodes, which fileMenu needs.
        onEdt(() -> PluginTestSupport.service(UIRepaintService.class).repaintTaskFileTree());
        // pip goes through the "py" launcher, missing here: the start fails, no console opens
        onEdt(() -> item(fileMenu("requirements.txt"), "Install").doClick());
        assertTrue(RunContentManager.SHOWN.isEmpty());
        onEdt(() -> item(fileMenu("package.json"), "Install").doClick());
        // The npm run is the first and only console entry, because the pip attempt added none.
        assertEquals("npm install", RunContentManager.SHOWN.get(0).getDisplayName());
        ConsoleViewImpl console = (ConsoleViewImpl) RunContentManager.SHOWN.get(0).getExecutionConsole();
        // npm runs asynchronously, so the test polls the console text.
        waitFor(() -> console.getText().contains("up to date"));

        // CANCEL answers the first delete, which keeps the file; OK answers the second, which
        // removes it.
        Messages.setTestAnswers(Messages.CANCEL, Messages.OK);
        onEdt(() -> item(fileMenu("package.json"), "Delete").doClick());
        assertTrue(Files.exists(root.resolve("package.json")));
        onEdt(() -> item(fileMenu("package.json"), "Delete").doClick());
        assertFalse(Files.exists(root.resolve("package.json")));
        // The deleted file must also leave the tree, so the lookup returns null.
        assertNull(node("package.json"));
    }

    /**
     * Walks every node depth first and returns the first FileNode whose file name matches, or null
     * when none does.
     */
    private static FileNode node(String name) {
        for (Object node : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration())) {
            if (node instanceof FileNode file && file.getVirtualFile().getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    private static FileClickPopupMenu fileMenu(String name) {
        // A new menu is built for each call, from the node as it stands at that moment.
        return new FileClickPopupMenu(node(name));
    }

    private static JMenuItem item(JComponent menu, String text) {
        // Takes the first menu item whose text contains the given text, so "Install" matches a
        // longer label; NoSuchElementException is thrown when none matches.
        return Ui.all(menu, JMenuItem.class).stream().filter(i -> i.getText().contains(text)).findFirst().orElseThrow();
    }
}
