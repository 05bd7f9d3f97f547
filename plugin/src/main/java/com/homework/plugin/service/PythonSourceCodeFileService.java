/*
 * Carries out file-tree actions for Python tasks: renaming files and directories through the
 * platform rename dialog, and creating new .py files from a name prompt. Each action reads the
 * current project from PluginRegistry and, once its change completes, calls UIRepaintService so
 * the task file tree shows the new names. File creation runs inside a write action and then opens
 * the new file in the editor. The remaining two methods supply the localized label and the Python
 * file icon for the "create source file" menu entry.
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
import com.jetbrains.python.parser.icons.PythonParserIcons;

import java.util.Objects;

import javax.swing.Icon;

public class PythonSourceCodeFileService implements SourceCodeFileService {

    @Override
    public void renameFile(FileNode fileNode) {
        PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        // A one-element array holds the element so the lambda below can read it while the local
        // variable stays effectively final.
        final PsiElement[] elementToRename = new PsiElement[1];
        PsiFile psiFile = PsiUtilCore.getPsiFile(pluginRegistry.getCurrentProject(), fileNode.getVirtualFile());
        elementToRename[0] = psiFile;
        // The file rename dialog is built and shown later on the event thread, whereas the
        // directory rename dialog below is shown at once from the calling thread.
        ApplicationManager.getApplication().invokeLater(() -> {
            // The same PSI element is passed as both the element to rename and the name-suggestion
            // context; no editor is supplied.
            RenameDialog renameDialog = new RenameDialog(pluginRegistry.getCurrentProject(), elementToRename[0], elementToRename[0], null) {
                @Override
                protected void doAction() {
                    super.doAction();
                    // Repainting after super.doAction() means the tree is redrawn only after the
                    // rename has been applied.
                    repaintService.repaintTaskFileTree();
                }
            };
            renameDialog.show();
        });
    }

    @Override
    public void renameDirectory(DirectoryNode directoryNode) {
        PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        Project project = pluginRegistry.getCurrentProject();
        // The tree node holds a VirtualFile, but the rename dialog needs a PsiDirectory, so one is
        // created around it.
        PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project).createDirectory(directoryNode.getVirtualFile());
        RenameDialog renameDialog = new RenameDialog(project, psiDirectory, psiDirectory, null) {
            @Override
            protected void doAction() {
                super.doAction();
                repaintService.repaintTaskFileTree();
            }
        };
        renameDialog.show();
    }

    @Override
    public void createSourceFile(DirectoryNode directoryNode) {
        PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);

        Project project = pluginRegistry.getCurrentProject();
        PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project).createDirectory(directoryNode.getVirtualFile());
        InputValidator inputValidator = new NonEmptyInputValidator() {
            @Override
            public boolean checkInput(String inputString) {
                // Accepts a name only when it is non-empty and no file with that name plus ".py"
                // already exists. For example, typing "main" is rejected if main.py is present,
                // and an empty string is rejected by the parent validator.
                return super.checkInput(inputString) && psiDirectory.findFile(inputString + ".py") == null;
            }

            @Override
            public boolean canClose(String inputString) {
                // The input is checked again before anything is created, so OK cannot create a
                // duplicate or empty name.
                if (checkInput(inputString)) {
                    // Creating a PSI file changes the project model, which the platform allows
                    // only inside a write action.
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        // Creating new Python file
                        PsiFile fileToOpen = psiDirectory.createFile(inputString + ".py");
                        // Opening editor instance
                        FileEditorManager fileEditorManager = FileEditorManager.getInstance(pluginRegistry.getCurrentProject());
                        VirtualFile opened = PsiUtilCore.getVirtualFile(fileToOpen);
                        // The editor is opened only when the new PSI file resolves to a virtual
                        // file.
                        if (Objects.nonNull(opened)) {
                            fileEditorManager.openFile(opened, true);
                        }
                        repaintService.repaintTaskFileTree();
                    });
                    // Returning true closes the dialog; returning false keeps it open so the user
                    // can correct the name.
                    return true;
                }
                return false;
            }
        };
        // The prompt starts with an empty name; the returned string is ignored because canClose
        // has already created the file.
        Messages.showInputDialog(
                project,
                localizer.getString("directory.create.py.script.new.name"),
                localizer.getString("directory.create.py.script.new"),
                PythonParserIcons.PythonFile,
                "",
                inputValidator
        );
    }

    @Override
    public String getCreateSourceFileText() {
        return ApplicationManager.getApplication().getService(LocalizationService.class).getString("directory.create.py.script");
    }

    @Override
    public Icon getCreateSourceFileIcon() {
        return PythonParserIcons.PythonFile;
    }

}
