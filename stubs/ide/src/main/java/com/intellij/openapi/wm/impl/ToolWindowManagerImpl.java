// Stand-in for the IDE's tool window manager: the plugin.xml tool windows (and a Project files view) of one project frame.
package com.intellij.openapi.wm.impl;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.ui.content.ContentFactory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tool windows come from plugin.xml {@code <toolWindow id=".." factoryClass=".." anchor="left|right"/>};
 * when the project opens each factory is asked shouldBeAvailable, and the available ones are
 * registered hidden. The host adds a "Project" tool window showing the project folder's files.
 */
public class ToolWindowManagerImpl extends ToolWindowManager {
    private static final Map<Project, ToolWindowManagerImpl> MANAGERS = new LinkedHashMap<>();

    private final Project project;
    private final Map<String, ToolWindowImpl> toolWindows = new LinkedHashMap<>();
    private Runnable layoutListener = () -> {
    };

    private ToolWindowManagerImpl(Project project) {
        this.project = project;
    }

    public static ToolWindowManagerImpl getInstance(Project project) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(project, ToolWindowManagerImpl::new);
        }
    }

    /** Forgets the project's tool windows when it is closed. */
    public static void projectClosed(Project project) {
        synchronized (MANAGERS) {
            MANAGERS.remove(project);
        }
    }

    /** Registers the project's tool windows; called once by the project manager on open. */
    public void registerToolWindows() {
        register("Project", "left", new ProjectViewFactory());
        for (Map<String, String> attributes : PluginManagerCore.getLoadedPlugin().getExtensions("com.intellij.toolWindow")) {
            ToolWindowFactory factory = (ToolWindowFactory) ExtensionPointName.instantiate(attributes.get("factoryClass"));
            if (factory.shouldBeAvailable(project)) {
                register(attributes.get("id"), attributes.getOrDefault("anchor", "left"), factory);
            }
        }
    }

    private void register(String id, String anchor, ToolWindowFactory factory) {
        ToolWindowImpl toolWindow = new ToolWindowImpl(this, project, id, anchor, factory);
        factory.init(toolWindow);
        toolWindows.put(id, toolWindow);
    }

    @Override
    public ToolWindow getToolWindow(String id) {
        return toolWindows.get(id);
    }

    public List<ToolWindowImpl> getToolWindows() {
        return new ArrayList<>(toolWindows.values());
    }

    /** The frame lays its side panels out again when a tool window is shown or hidden. */
    void setLayoutListener(Runnable layoutListener) {
        this.layoutListener = layoutListener;
    }

    void layoutChanged() {
        layoutListener.run();
    }

    void fireShown(ToolWindowImpl toolWindow) {
        ToolWindowManagerListener publisher = project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC);
        publisher.toolWindowShown(toolWindow);
        publisher.stateChanged(this);
    }

    void fireStateChanged() {
        project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).stateChanged(this);
    }

    /** The host's "Project" tool window: the project folder as a tree; a double click opens a file. */
    private static final class ProjectViewFactory implements ToolWindowFactory {
        @Override
        public void createToolWindowContent(Project project, ToolWindow toolWindow) {
            JTree tree = new JTree(new DefaultMutableTreeNode());
            tree.addAncestorListener(new AncestorListener() {
                @Override
                public void ancestorAdded(AncestorEvent event) {
                    // The tree is read from disk again each time it is added to the frame, which
                    // happens on each show because hidden panels are removed; it is not updated
                    // when files change, as the IDE's Project view is.
                    File root = new File(project.getBasePath());
                    tree.setModel(new DefaultTreeModel(node(root, root.getName())));
                }

                @Override
                public void ancestorRemoved(AncestorEvent event) {
                }

                @Override
                public void ancestorMoved(AncestorEvent event) {
                }
            });
            tree.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                    if (e.getClickCount() == 2 && path != null) {
                        Object file = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                        if (file instanceof FileLabel && ((FileLabel) file).file.isFile()) {
                            VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(((FileLabel) file).file);
                            if (virtualFile != null) {
                                FileEditorManager.getInstance(project).openFile(virtualFile, true);
                            }
                        }
                    }
                }
            });
            toolWindow.getContentManager().addContent(
                    ContentFactory.getInstance().createContent(new JScrollPane(tree), "", false));
        }

        private static DefaultMutableTreeNode node(File file, String name) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new FileLabel(file, name));
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
                for (File child : children) {
                    if (!child.getName().startsWith(".")) {
                        node.add(node(child, child.getName()));
                    }
                }
            }
            return node;
        }
    }

    private record FileLabel(File file, String name) {
        @Override
        public String toString() {
            return name;
        }
    }
}
