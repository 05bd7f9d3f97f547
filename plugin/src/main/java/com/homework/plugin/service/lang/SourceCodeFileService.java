/*
 * Provides the file actions for the task file tree: renaming files and directories and creating
 * new source files, which each implementation supplies, plus shared default dialogs for new HTML,
 * CSS and JavaScript files. The three default methods follow the same flow. Each looks up the
 * plugin services and wraps the directory node's VirtualFile as a PsiDirectory. It then shows a
 * name dialog whose validator rejects blank or already used names. When the dialog closes with a
 * valid name, the validator creates the file in a write action, opens it in the editor and
 * repaints the task file tree.
 */
package com.homework.plugin.service.lang;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.toolwindow.filestree.DirectoryNode;
import com.homework.plugin.toolwindow.filestree.FileNode;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.NonEmptyInputValidator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.file.PsiDirectoryFactory;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Objects;

import javax.swing.Icon;

public interface SourceCodeFileService {

    void renameFile(FileNode fileNode);

    void renameDirectory(DirectoryNode directoryNode);

    void createSourceFile(DirectoryNode directoryNode);

    /**
     * Label for the create-source-file action, paired with getCreateSourceFileIcon below.
     */
    String getCreateSourceFileText();

    Icon getCreateSourceFileIcon();

    /**
     * The user types a base name only and ".html" is appended, so the input "index" creates
     * "index.html" in the node's directory.
     */
    default void createHtmlFile(DirectoryNode directoryNode) {
        PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        Project project = pluginRegistry.getCurrentProject();
        // The PsiDirectory is built once, and the validator below captures it both to check names
        // and to create the file.
        PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project).createDirectory(directoryNode.getVirtualFile());

        // NonEmptyInputValidator rejects blank input, and this override also rejects a name whose
        // ".html" file already exists; with index.html present, "index" fails.
        InputValidator inputValidator = new NonEmptyInputValidator() {
            @Override
            public boolean checkInput(String inputString) {
                return super.checkInput(inputString) && psiDirectory.findFile(inputString + ".html") == null;
            }

            @Override
            public boolean canClose(String inputString) {
                // The dialog closes only when the input passes checkInput; a blank or existing name
                // keeps it open and creates nothing.
                if (checkInput(inputString)) {
                    // Creating a PSI file changes the project model, and the platform allows that
                    // only inside a write action. The file is created, opened and repainted in one
                    // action.
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        PsiFile file = psiDirectory.createFile(inputString + ".html");
                        // The current project is read again here, not taken from the project
                        // captured above.
                        FileEditorManager fileEditorManager = FileEditorManager.getInstance(pluginRegistry.getCurrentProject());

                        VirtualFile virtualFile = PsiUtilCore.getVirtualFile(file);
                        // getVirtualFile can return null for a PsiFile, and then the editor step
                        // is skipped while the tree is still repainted.
                        if (Objects.nonNull(virtualFile)) {
                            fileEditorManager.openFile(virtualFile, true);
                        }

                        // The repaint comes after creation so the tree shows the new file.
                        repaintService.repaintTaskFileTree();
                    });
                    return true;
                }

                return false;
            }
        };
        // The dialog starts empty. Its returned string is discarded, because the file is created
        // inside canClose.
        Messages.showInputDialog(project, localizer.getString("directory.create.html.new.name"), localizer.getString("directory.create.html.new"), AllIcons.FileTypes.Html, "", inputValidator);
    }

    /**
     * Same flow as createHtmlFile with the ".css" extension; the input "styles" creates
     * "styles.css", and is rejected if styles.css already exists.
     */
    default void createCssFile(DirectoryNode directoryNode) {
        PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        Project project = pluginRegistry.getCurrentProject();
        PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project).createDirectory(directoryNode.getVirtualFile());

        InputValidator inputValidator = new NonEmptyInputValidator() {
            @Override
            public boolean checkInput(String inputString) {
                return super.checkInput(inputString) && psiDirectory.findFile(inputString + ".css") == null;
            }

            @Override
            public boolean canClose(String inputString) {
                // Closing is allowed only for a non-blank name with no existing ".css" file;
                // otherwise nothing is created and the dialog stays open.
                if (checkInput(inputString)) {
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        PsiFile file = psiDirectory.createFile(inputString + ".css");
                        FileEditorManager fileEditorManager = FileEditorManager.getInstance(pluginRegistry.getCurrentProject());

                        VirtualFile virtualFile = PsiUtilCore.getVirtualFile(file);
                        if (Objects.nonNull(virtualFile)) {
                            fileEditorManager.openFile(virtualFile, true);
                        }

                        // Repainting after the write lets the tree show the new stylesheet.
                        repaintService.repaintTaskFileTree();
                    });
                    return true;
                }

                return false;
            }
        };
        Messages.showInputDialog(project, localizer.getString("directory.create.css.new.name"), localizer.getString("directory.create.css.new"), AllIcons.FileTypes.Css, "", inputValidator);
    }


    /**
     * Same flow as createHtmlFile with the ".js" extension; "app" creates "app.js" unless that
     * file already exists in the directory.
     */
    default void createJSFile(DirectoryNode directoryNode) {
        PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        Project project = pluginRegistry.getCurrentProject();
        PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project).createDirectory(directoryNode.getVirtualFile());

        InputValidator inputValidator = new NonEmptyInputValidator() {
            @Override
            public boolean checkInput(String inputString) {
                return super.checkInput(inputString) && psiDirectory.findFile(inputString + ".js") == null;
            }

            @Override
            public boolean canClose(String inputString) {
                // A blank or taken name returns false, so the dialog stays open and no file is
                // written.
                if (checkInput(inputString)) {
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        PsiFile file = psiDirectory.createFile(inputString + ".js");
                        FileEditorManager fileEditorManager = FileEditorManager.getInstance(pluginRegistry.getCurrentProject());

                        VirtualFile virtualFile = PsiUtilCore.getVirtualFile(file);
                        if (Objects.nonNull(virtualFile)) {
                            fileEditorManager.openFile(virtualFile, true);
                        }

                        repaintService.repaintTaskFileTree();
                    });
                    return true;
                }

                return false;
            }
        };
        // The returned name is ignored, because creation happens in the validator's canClose.
        Messages.showInputDialog(project, localizer.getString("directory.create.js.new.name"), localizer.getString("directory.create.js.new"), AllIcons.FileTypes.JavaScript, "", inputValidator);
    }
}
