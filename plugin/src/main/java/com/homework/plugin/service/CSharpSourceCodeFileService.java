/*
 * Carries out file-tree actions for C# task files: renaming a file or a directory through the
 * platform RenameDialog, and creating a new .cs file from a name typed into an input dialog. Every
 * action works on the project held by PluginRegistry and wraps the tree node's virtual file as
 * PSI. Each calls UIRepaintService.repaintTaskFileTree once the change is done, so the tree shows
 * it.
 */
package com.homework.plugin.service;

import com.homework.plugin.service.lang.SourceCodeFileService;
import com.homework.plugin.toolwindow.filestree.DirectoryNode;
import com.homework.plugin.toolwindow.filestree.FileNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.NonEmptyInputValidator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.file.PsiDirectoryFactory;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.rename.RenameDialog;

import icons.RiderIcons;

import java.util.Objects;

import javax.swing.Icon;

public class CSharpSourceCodeFileService implements SourceCodeFileService {

    public void renameFile(final FileNode fileNode) {
        var pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        var uiService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        // Single-slot array holding the PSI file that the deferred lambda below reads.
        final PsiElement[] elementToRename = new PsiElement[1];
        elementToRename[0] = PsiUtilCore.getPsiFile(pluginRegistry.getCurrentProject(),
                ((VirtualFile) fileNode.getVirtualFile()));
        // The dialog is shown later on the event thread, whereas renameDirectory shows its dialog
        // directly on the calling thread.
        ApplicationManager.getApplication().invokeLater(() -> {
            RenameDialog renameDialog = new RenameDialog(pluginRegistry.getCurrentProject(), elementToRename[0],
                    elementToRename[0], null) {
                // super.doAction performs the rename first, so the repaint sees the new name.
                protected void doAction() {
                    super.doAction();
                    uiService.repaintTaskFileTree();
                }
            };
            renameDialog.show();
        });
    }

    public void renameDirectory(final DirectoryNode directoryNode) {
        var pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        var uiService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        Project currentProject = pluginRegistry.getCurrentProject();
        // Wraps the node's virtual file as a PsiDirectory so RenameDialog can rename it.
        PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(currentProject).createDirectory(directoryNode.getVirtualFile());

        RenameDialog renameDialog = new RenameDialog(currentProject, psiDirectory, psiDirectory, null) {
            protected void doAction() {
                super.doAction();
                uiService.repaintTaskFileTree();
            }
        };

        renameDialog.show();
    }

    public void createSourceFile(final DirectoryNode directoryNode) {
        var pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        var uiService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        var localizationService = ApplicationManager.getApplication()
                .getService(LocalizationService.class);

        var currentProject = pluginRegistry.getCurrentProject();

        var psiDirectory = PsiDirectoryFactory.getInstance(currentProject).createDirectory(directoryNode.getVirtualFile());

        // OK stays disabled until the name is non-empty and no <name>.cs exists in the directory;
        // typing task1 while task1.cs exists is refused.
        InputValidator inputValidator = new NonEmptyInputValidator() {
            public boolean checkInput(String inputString) {
                return super.checkInput(inputString) && psiDirectory.findFile(inputString + ".cs") == null;
            }

            // Returning false keeps the dialog open; on true the file is created, opened with
            // focus and the tree repainted, all inside one write action.
            public boolean canClose(String inputString) {
                if (this.checkInput(inputString)) {
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        // The extension is appended here, so the user types only the base name;
                        // "task1" becomes "task1.cs". An existing name is refused by checkInput.
                        PsiFile psiFile = psiDirectory.createFile(inputString + ".cs");
                        FileEditorManager fileEditorManager = FileEditorManager
                                .getInstance(pluginRegistry.getCurrentProject());
                        var vf = PsiUtilCore.getVirtualFile(psiFile);
                        // getVirtualFile may yield null for a PSI file without a backing file, in
                        // which case no editor is opened.
                        if (Objects.nonNull(vf)) {
                            fileEditorManager.openFile(vf, true);
                        }
                        uiService.repaintTaskFileTree();
                    });
                    return true;
                } else {
                    return false;
                }
            }
        };

        // The returned name is ignored because canClose has already created the file; cancelling
        // never reaches canClose, so nothing is created.
        Messages.showInputDialog(currentProject,
                localizationService.getString("directory.create.py.script.new.name"),
                localizationService.getString("directory.create.py.script.new"), RiderIcons.FileTypes.Solution, "",
                inputValidator);
    }

    public String getCreateSourceFileText() {
        return ApplicationManager.getApplication().getService(LocalizationService.class)
                .getString("directory.create.py.script");
    }

    /**
     * The same icon the creation dialog shows.
     */
    public Icon getCreateSourceFileIcon() {
        return RiderIcons.FileTypes.Solution;
    }

}
