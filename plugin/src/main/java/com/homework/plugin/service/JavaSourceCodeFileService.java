/*
 * Provides the Java versions of the task file tree's source-file actions: renaming a file,
 * renaming a directory as a package, and creating a class, interface or enum through the
 * platform's new-item popup. Each action reads the current project from PluginRegistry. Once the
 * platform dialog or popup has applied its change, it asks UIRepaintService to repaint the task
 * file tree so the tree shows the new state. The last two methods supply the label and icon for
 * the create action, and the label comes from LocalizationService.
 */
package com.homework.plugin.service;

import com.homework.plugin.service.lang.SourceCodeFileService;
import com.homework.plugin.toolwindow.filestree.DirectoryNode;
import com.homework.plugin.toolwindow.filestree.FileNode;
import com.intellij.icons.AllIcons;
import com.intellij.ide.actions.newclass.CreateWithTemplatesDialogPanel;
import com.intellij.ide.actions.newclass.CreateWithTemplatesDialogPanel.TemplatePresentation;
import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.file.PsiDirectoryFactory;
import com.intellij.psi.impl.file.PsiPackageImpl;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.rename.RenameDialog;

import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.Icon;

public class JavaSourceCodeFileService implements SourceCodeFileService {

    @Override
    public void renameFile(FileNode fileNode) {
        PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        // The PSI element sits in a one-element array so the lambda passed to invokeLater can
        // capture it as an effectively final variable while the Java-file check below can still
        // swap in a class.
        PsiElement[] elementToRename = new PsiElement[]{PsiUtilCore.getPsiFile(pluginRegistry.getCurrentProject(), fileNode.getVirtualFile())};

        // For a Java file, the rename target becomes the class whose name equals the file name
        // with ".java" removed. For example, in Main.java holding classes Helper and Main, the
        // target is Main. If no class matches, the file itself stays the target.
        if (elementToRename[0] instanceof PsiJavaFile javaFile) {
            PsiClass psiClassToRename = Arrays.stream(javaFile.getClasses())
                    .filter(psiClass -> Objects.equals(psiClass.getName(), javaFile.getName().replace(".java", "")))
                    .findFirst().orElse(null);
            elementToRename[0] =
                    psiClassToRename == null
                        ? elementToRename[0]
                        : psiClassToRename;
        }

        // The dialog is built and shown in a later event-dispatch cycle, so renameFile returns
        // before the user has answered it.
        ApplicationManager.getApplication().invokeLater(() -> {
            // The same element is passed as both the element to rename and the context element,
            // and no editor is given.
            RenameDialog renameDialog = new RenameDialog(
                    pluginRegistry.getCurrentProject(),
                    elementToRename[0],
                    elementToRename[0],
                    null) {
                // doAction is overridden so the tree repaint runs right after the platform applies
                // the rename. Calling super first keeps the rename itself and guarantees the
                // repaint sees the new name.
                @Override
                protected void doAction() {
                    super.doAction();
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
        // The directory is wrapped as a PSI directory, and a package object is built from that
        // directory's qualified name, so the dialog renames it as a Java package with the
        // directory as context.
        PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project).createDirectory(directoryNode.getVirtualFile());
        PsiPackageImpl psiPackage = new PsiPackageImpl(
                psiDirectory.getManager(),
                PsiDirectoryFactory.getInstance(project).getQualifiedName(psiDirectory, true));

        // Unlike renameFile, this dialog is shown directly on the calling thread, not through
        // invokeLater, and it repaints the tree the same way after the rename.
        RenameDialog renameDialog = new RenameDialog(
                project,
                psiPackage,
                psiDirectory,
                null
        ) {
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
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);

        // Each template is given a display name, an icon and a template name. The panel below gets
        // "Class" as its initially selected template, so Class is preselected unless the user
        // picks Interface or Enum.
        TemplatePresentation classTemplate = new TemplatePresentation("Class", AllIcons.Nodes.Class, "Class");
        TemplatePresentation interfaceTemplate = new TemplatePresentation("Interface", AllIcons.Nodes.Interface, "Interface");
        TemplatePresentation enumTemplate = new TemplatePresentation("Enum", AllIcons.Nodes.Enum, "Enum");

        CreateWithTemplatesDialogPanel contentPanel =
                new CreateWithTemplatesDialogPanel("Class", Arrays.asList(classTemplate, interfaceTemplate, enumTemplate));

        // The popup title comes from a localization key, and the panel's name field is passed as
        // the component that should receive focus.
        JBPopup popup = NewItemPopupUtil.createNewItemPopup(
                localizer.getString("directory.create.class.new"),
                contentPanel, contentPanel.getNameField());

        // The apply action runs when the user confirms the popup. A blank or whitespace-only name,
        // or a directory with no PSI counterpart, makes it return without calling closeOk, so
        // nothing is created and the popup stays up.
        contentPanel.setApplyAction(event -> {

            String newElementName = contentPanel.getEnteredName();
            if (StringUtil.isEmptyOrSpaces(newElementName)) {
                return;
            }

            PsiDirectory directory = PsiManager.getInstance(pluginRegistry.getCurrentProject()).findDirectory(directoryNode.getVirtualFile());

            if (Objects.isNull(directory)) {
                return;
            }

            // The class is created from the selected template's name. For example, entering Foo
            // with Interface selected produces an interface Foo in this directory. The tree is
            // repainted before the new file is opened.
            PsiClass aClass = JavaDirectoryService.getInstance().createClass(directory, newElementName, contentPanel.getSelectedTemplate());
            repaintService.repaintTaskFileTree();

            FileEditorManager fileEditorManager = FileEditorManager.getInstance(pluginRegistry.getCurrentProject());
            VirtualFile virtualFile = PsiUtilCore.getVirtualFile(aClass);
            // The new file is opened in an editor with focus only when the created class maps to a
            // virtual file. The popup is closed in either case.
            if (Objects.nonNull(virtualFile)) {
                fileEditorManager.openFile(virtualFile, true);
            }

            popup.closeOk((InputEvent) event);
        });

        // The popup is centred in the window of the current project.
        popup.showCenteredInCurrentWindow(pluginRegistry.getCurrentProject());
    }

    @Override
    public String getCreateSourceFileText() {
        return ApplicationManager.getApplication().getService(LocalizationService.class).getString("directory.create.class");
    }

    @Override
    public Icon getCreateSourceFileIcon() {
        return AllIcons.Nodes.Class;
    }
}
