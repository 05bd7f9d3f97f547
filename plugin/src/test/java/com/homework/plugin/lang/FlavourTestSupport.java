package com.homework.plugin.lang;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.homework.plugin.toolwindow.filestree.DirectoryNode;
import com.homework.plugin.toolwindow.filestree.FileNode;
import com.homework.plugin.toolwindow.filestree.popup.DirectoryClickPopupMenu;
import com.homework.plugin.toolwindow.filestree.popup.FileClickPopupMenu;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

/** Shared steps of the flavour tests: open a task as the task card does, press north panel buttons, find components. */
final class FlavourTestSupport {
    private FlavourTestSupport() {
    }

    /**
     * Fetched through the provider, which gives the current flavour's implementation.
     */
    static TaskFilesService taskFiles() {
        return PluginTestSupport.service(PluginServiceProvider.class).getService(TaskFilesService.class);
    }

    /** Opens the task from the task tree and waits until its files are on disk and its entry file is open. */
    static Task openTask(String key) {
        TaskDispatcher dispatcher = PluginTestSupport.service(TaskDispatcher.class);
        PluginTestSupport.waitFor(() -> dispatcher.getTaskTree() != null && dispatcher.getTaskTree().getTaskByTaskKey(key) != null);
        Task task = dispatcher.getTaskTree().getTaskByTaskKey(key);
        // The size is taken before the select, so the wait passes only on a new open and not on a
        // file an earlier test opened.
        int opened = FileEditorManager.getOpenLog().size();
        PluginTestSupport.onEdt(() -> dispatcher.taskSelected(task));
        PluginTestSupport.waitFor(() -> FileEditorManager.getOpenLog().size() > opened);
        return task;
    }

    /**
     * Writes under the task files root, creating missing folders and replacing an existing file.
     * I/O errors are thrown unchecked so callers need no throws clause.
     */
    static Path write(Task task, String relative, String text) {
        try {
            Path file = taskFiles().getTaskFilesRootPath(task).resolve(relative);
            Files.createDirectories(file.getParent());
            return Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Presses the shown north panel button with this text, as a mouse press does. */
    static void press(String text) {
        PluginTestSupport.onEdt(() -> {
            // Only showing labels count, since another panel may hold a hidden label with the same
            // text. get(0) throws if none is found.
            JLabel button = find(JLabel.class, label -> text.equals(label.getText()) && label.isShowing()).get(0);
            // Listeners are called directly, not queued, so the press has run by the time this
            // block ends.
            MouseEvent event = new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
            for (MouseListener listener : button.getMouseListeners()) {
                listener.mousePressed(event);
            }
        });
    }

    /** Clicks the popup menu item with this text. */
    static void click(Container menu, String text) {
        PluginTestSupport.onEdt(() -> {
            // Only direct children are searched and the text must match exactly. The first match
            // is clicked.
            for (Component item : menu.getComponents()) {
                if (item instanceof AbstractButton button && text.equals(button.getText())) {
                    button.doClick();
                    return;
                }
            }
            throw new AssertionError("no item " + text);
        });
    }

    /**
     * From the task files tree popups: creates a source file with the flavour's item (answering
     * name), renames the created file to newName and a folder util to tools.
     */
    static void createAndRename(Project project, Task task, String item, String name, String created, String newName, String inFolder) {
        Path root = taskFiles().getTaskFilesRootPath(task);
        // One answer: the name asked for by the flavour's create item.
        Messages.setTestAnswers(name);
        PluginTestSupport.onEdt(() -> click(new DirectoryClickPopupMenu(new DirectoryNode(taskFiles().getTaskFilesRootVirtualFile(task), true, project)), item));
        // The new file's name comes from the flavour, e.g. "game" becomes game.py.
        PluginTestSupport.waitFor(() -> Files.exists(root.resolve(created)));
        // The rename answer is passed as the expected file name too, so it must carry its
        // extension, e.g. play.py.
        renameFileAndFolder(project, task, created, newName, newName, inFolder);
    }

    /** Renames the file (answering newName, giving renamed) and a folder util to tools, from the task files tree popups. */
    static void renameFileAndFolder(Project project, Task task, String created, String newName, String renamed, String inFolder) {
        Path root = taskFiles().getTaskFilesRootPath(task);
        Messages.setTestAnswers(newName);
        // The file was created or written outside the VFS, so a refresh is needed before it can be
        // found.
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(root.resolve(created));
        PluginTestSupport.onEdt(() -> click(new FileClickPopupMenu(new FileNode(file, project)), "Rename"));
        PluginTestSupport.waitFor(() -> Files.exists(root.resolve(renamed)));

        // Writing a file into util also creates the folder. The wait below checks the file moved
        // with it.
        write(task, "util/" + inFolder, "\n");
        Messages.setTestAnswers("tools");
        VirtualFile util = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(root.resolve("util"));
        PluginTestSupport.onEdt(() -> click(new DirectoryClickPopupMenu(new DirectoryNode(util, false, project)), "Rename"));
        PluginTestSupport.waitFor(() -> Files.exists(root.resolve("tools/" + inFolder)));
    }

    /** Components of the type meeting the condition, in every window (or below the given roots). */
    static <T extends Component> List<T> find(Class<T> type, Predicate<T> condition, Component... roots) {
        List<T> found = new ArrayList<>();
        // With no roots given, every open window is searched.
        for (Component root : roots.length > 0 ? roots : Window.getWindows()) {
            collect(root, type, condition, found);
        }
        return found;
    }

    private static <T extends Component> void collect(Component component, Class<T> type, Predicate<T> condition, List<T> found) {
        if (type.isInstance(component) && condition.test(type.cast(component))) {
            found.add(type.cast(component));
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                collect(child, type, condition, found);
            }
        }
    }
}
