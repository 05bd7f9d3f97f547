/*
 * Builds the right-click menu for one file node in the plugin's files tree. Every file gets rename
 * and delete entries, and a file named requirements.txt in a folder named myproject, or any
 * package.json, also gets an Install entry placed above them. Delete asks for confirmation,
 * removes the file inside a write action and repaints the task file tree. Rename hands the node to
 * the source code file service on a new thread. Each Install entry starts an external process in
 * the file's folder and streams its output into a run console of the current project.
 */
package com.homework.plugin.toolwindow.filestree.popup;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.service.lang.SourceCodeFileService;
import com.homework.plugin.toolwindow.filestree.FileNode;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.openapi.ui.Messages;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;

import org.jdesktop.swingx.UIAction;

public class FileClickPopupMenu extends JBPopupMenu {

    private final PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
    private final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);

    /**
     * The node every action works on; delete and rename read its virtual file when clicked, not
     * when the menu is built.
     */
    private final FileNode fileNode;

    /**
     * Items appear in the order they are added, so an Install item, when present, sits above
     * rename and delete.
     */
    public FileClickPopupMenu(FileNode fileNode) {
        this.fileNode = fileNode;

        JMenuItem renameFileItem = new JMenuItem();
        renameFileItem.setAction(getRenameFileAction());
        renameFileItem.setIcon(AllIcons.Actions.RefactoringBulb);

        JMenuItem deleteFileItem = new JMenuItem();
        deleteFileItem.setAction(getDeleteFileAction());
        deleteFileItem.setIcon(AllIcons.Actions.DeleteTag);

        // Both the file name and its parent folder name must match exactly:
        // /work/myproject/requirements.txt gets the item, /work/other/requirements.txt does not.
        if (fileNode.getVirtualFile().getName().equals("requirements.txt")
                && fileNode.getVirtualFile().getParent().getName().equals("myproject")) {

            JMenuItem install = new JMenuItem();
            // The canonical path is captured here as a string, so the action uses the path as it
            // was when the menu was built.
            install.setAction(getInstallAction(fileNode.getVirtualFile().getCanonicalPath()));
            install.setIcon(AllIcons.Actions.Install);
            this.add(install);
        }

        // Unlike the pip case there is no folder check; since the two names differ, at most one
        // Install item is ever added.
        if (fileNode.getVirtualFile().getName().equals("package.json")) {

            JMenuItem install = new JMenuItem();
            install.setAction(getNpmInstallAction(fileNode.getVirtualFile().getCanonicalPath()));
            install.setIcon(AllIcons.Actions.Install);
            this.add(install);
        }

        this.add(renameFileItem);
        this.add(deleteFileItem);
    }

    /**
     * Builds the delete entry, labelled with the localized "file.delete" text.
     */
    private Action getDeleteFileAction() {

        final var localizer = ApplicationManager.getApplication().getService(LocalizationService.class);

        return new UIAction(localizer.getString("file.delete")) {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Example: for main.py the question reads as the localized prompt followed by "
                // main.py ?".
                var message = localizer.getString("file.delete.question") + " " + fileNode.getVirtualFile().getName() + " ?";
                var delete = localizer.getString("button.delete");
                var cancel = localizer.getString("button.cancel");
                // The dialog returns OK for the first (delete) button; any other result, including
                // closing the dialog, leaves the file in place.
                var answer = Messages.showOkCancelDialog(message, delete, delete, cancel, AllIcons.General.QuestionDialog);

                if (answer == Messages.OK) {
                    // Virtual file system changes must run inside a write action. The requestor
                    // passed to delete is the action itself, and the tree is repainted only if the
                    // delete did not throw; an IOException is printed and the tree is left
                    // unrepainted.
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        try {
                            fileNode.getVirtualFile().delete(this);
                            repaintService.repaintTaskFileTree();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    });
                }
            }
        };
    }

    /**
     * Builds the rename entry; the actual renaming is left entirely to the source code file
     * service.
     */
    private Action getRenameFileAction() {

        final var localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        final var text = localizer.getString("file.rename");

        return new UIAction(text) {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Each click starts a fresh thread named RenameFileThread, so the click handler
                // returns at once; the service is looked up on that new thread.
                var thread = new Thread(() -> {
                    var sourceCodeFileService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(SourceCodeFileService.class);
                    sourceCodeFileService.renameFile(fileNode);
                }, "RenameFileThread");

                thread.start();
            }
        };
    }

    /**
     * Builds the pip Install entry for the requirements file at the given path.
     */
    private Action getInstallAction(String absoluteFilePath) {

        final var text = "Install";

        return new UIAction(text) {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The lambda's return value of 0 is only there to give the computation a result;
                // it is not used.
                ApplicationManager.getApplication().runWriteIntentReadAction(() -> {

                    try {
                        // The full command is "py -m pip install -r <path>", so pip reads the
                        // requirements list from the clicked file.
                        List<String> cmd = List.of("py", "-m", "pip", "install", "-r", absoluteFilePath);

                        ProcessBuilder pb = new ProcessBuilder(cmd)
                                .directory(new File(Paths.get(absoluteFilePath).getParent().toString()));

                        // Merging stderr into stdout lets the console show pip's errors and normal
                        // output as one stream.
                        pb.redirectErrorStream(true);

                        Process process = pb.start();

                        Project project = ApplicationManager.getApplication().getService(PluginRegistry.class).getCurrentProject();
                        OSProcessHandler handler = new OSProcessHandler(process, String.join(" ", cmd));
                        ConsoleView console = TextConsoleBuilderFactory.getInstance().createBuilder(project).getConsole();

                        // The console is attached before startNotify, because the handler only
                        // begins reading process output once notified; attaching later could miss
                        // early lines.
                        console.attachToProcess(handler);

                        RunContentDescriptor descriptor = new RunContentDescriptor(console, handler, console.getComponent(), "Pip install");

                        // Shows the console as a run tab titled "Pip install" in the current
                        // project.
                        RunContentManager.getInstance(project)
                                .showRunContent(new DefaultRunExecutor(), descriptor);

                        handler.startNotify();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return 0;
                });
            }
        };
    }

    /**
     * Builds the npm Install entry; the path is used only to find the folder to run in.
     */
    private Action getNpmInstallAction(String absoluteFilePath) {

        final var text = "Install";

        return new UIAction(text) {

            @Override
            public void actionPerformed(ActionEvent e) {

                ApplicationManager.getApplication().runWriteIntentReadAction(() -> {

                    try {

                        // The os.name check is case-insensitive: a name such as "Windows 11"
                        // becomes "windows 11", contains "win", and selects npm.cmd.
                        String npmCommand = System.getProperty("os.name").toLowerCase().contains("win") ? "npm.cmd" : "npm";

                        // With no package argument, npm install works from the package.json in the
                        // working directory.
                        List<String> cmd = List.of(npmCommand, "install");

                        ProcessBuilder pb = new ProcessBuilder(cmd)
                                .directory(new File(Paths.get(absoluteFilePath).getParent().toString()));

                        pb.redirectErrorStream(true);

                        Process process = pb.start();

                        Project project = ApplicationManager.getApplication().getService(PluginRegistry.class).getCurrentProject();
                        // Joining a single string returns it unchanged, so the handler's label is
                        // just "npm" or "npm.cmd", without "install".
                        OSProcessHandler handler = new OSProcessHandler(process, String.join(" ", npmCommand));
                        ConsoleView console = TextConsoleBuilderFactory.getInstance().createBuilder(project).getConsole();

                        console.attachToProcess(handler);

                        // The run tab is titled "npm install", even though the handler label above
                        // omits that word.
                        RunContentDescriptor descriptor = new RunContentDescriptor(console, handler, console.getComponent(), "npm install");

                        RunContentManager.getInstance(project)
                                .showRunContent(new DefaultRunExecutor(), descriptor);

                        handler.startNotify();
                    } catch (Throwable t) {
                        // As with pip, any failure to start npm is printed and no tab appears.
                        t.printStackTrace();
                    }
                    return 0;
                });
            }
        };
    }


}
