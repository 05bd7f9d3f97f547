/*
 * Provides the file tree's rename and create actions for web projects. Each action looks up the
 * project, repaint and text services from the application, wraps the tree node's virtual file as a
 * PSI element, and opens an IDE dialog. Renames go through RenameDialog, whose doAction hook is
 * overridden so the task file tree is repainted right after the rename is applied. New files come
 * from an input dialog whose validator creates the HTML file, opens it in the editor and repaints
 * the tree before the dialog closes.
 */
package com.homework.plugin.service;

import com.homework.plugin.service.lang.SourceCodeFileService;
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
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.file.PsiDirectoryFactory;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.rename.RenameDialog;

import java.util.Objects;

import javax.swing.Icon;

public class WebSourceCodeFileService implements SourceCodeFileService {
    @Override
    public void renameFile(FileNode fileNode) {
        final PluginRegistry registry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        // A one-element array holds the PSI file for the lambda; PsiUtilCore.getPsiFile resolves
        // it against the current project before the dialog is scheduled.
        final PsiElement[] elementToRename =
                new PsiElement[]{PsiUtilCore.getPsiFile(registry.getCurrentProject(), fileNode.getVirtualFile())};

        // The dialog is posted to the event queue with invokeLater rather than shown at once, so
        // the caller returns before the user answers.
        ApplicationManager.getApplication().invokeLater(() -> {
            RenameDialog renameDialog = new RenameDialog(registry.getCurrentProject(), elementToRename[0],
                    elementToRename[0], null) {
                @Override
                protected void doAction() {
                    // super.doAction performs the rename first; repainting after it lets the tree
                    // show the new name.
                    super.doAction();
                    repaintService.repaintTaskFileTree();
                }
            };
            renameDialog.show();
        });
    }

    @Override
    public void renameDirectory(DirectoryNode directoryNode) {
        final PluginRegistry registry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        final Project project = registry.getCurrentProject();
        // Directories need a PsiDirectory wrapper from PsiDirectoryFactory because RenameDialog
        // works on PSI elements; unlike renameFile, this dialog is shown directly on the calling
        // thread.
        final PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project)
                .createDirectory(directoryNode.getVirtualFile());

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
        final PluginRegistry registry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        final LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        final Project project = registry.getCurrentProject();
        final PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project).createDirectory(directoryNode.getVirtualFile());

        // The validator only lets the dialog close when the name is non-empty and no file with
        // that name plus .html exists; returning false keeps the dialog open for another try.
        InputValidator inputValidator = new NonEmptyInputValidator() {
            @Override
            public boolean checkInput(final String inputString) {
                return super.checkInput(inputString);
            }

            @Override
            public boolean canClose(final String inputString) {
                if (checkInput(inputString) && psiDirectory.findFile(inputString + ".html") == null) {
                    // File creation runs in a write action because it changes the PSI tree; the
                    // new file is opened with focus only when it has a backing virtual file.
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        // ".html" is always appended, so typing "page.html" yields
                        // "page.html.html"; a name that already exists is rejected above.
                        final PsiFile file = psiDirectory.createFile(inputString + ".html");
                        FileEditorManager fileEditorManager = FileEditorManager.getInstance(registry.getCurrentProject());
                        VirtualFile virtualFile = PsiUtilCore.getVirtualFile(file);

                        if (Objects.nonNull(virtualFile)) {
                            fileEditorManager.openFile(virtualFile, true);
                        }
                        repaintService.repaintTaskFileTree();
                    });
                    return true;
                } else {
                    return false;
                }
            }
        };

        // The empty string is the dialog's initial text, and the validator above both checks the
        // name and does the creation work.
        Messages.showInputDialog(
                project,
                localizer.getString("directory.create.html.new.name"),
                localizer.getString("directory.create.html.new"),
                AllIcons.FileTypes.Html,
                "", inputValidator);
    }

    @Override
    public String getCreateSourceFileText() {
        final LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        return localizer.getString("directory.create.html");
    }

    @Override
    public Icon getCreateSourceFileIcon() {
        return AllIcons.Nodes.Class;
    }
}
