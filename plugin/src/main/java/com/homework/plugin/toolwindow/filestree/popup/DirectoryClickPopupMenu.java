/*
 * Builds the right-click menu for a directory node, choosing its items from the profession in the
 * stored user profile. Frontend and frontend-fullstack users get items that create HTML, CSS and
 * JavaScript files; every other user gets one source-file item whose text and icon come from
 * SourceCodeFileService. All users also get items to create a subdirectory or an empty file and to
 * rename or delete the directory. Some actions hand the node to SourceCodeFileService; the rest
 * change the directory themselves through PSI or the VFS inside a write action and then ask
 * UIRepaintService to repaint the task file tree.
 */
package com.homework.plugin.toolwindow.filestree.popup;

import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.service.lang.SourceCodeFileService;
import com.homework.plugin.toolwindow.filestree.DirectoryNode;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.DirectoryUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.NonEmptyInputValidator;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.impl.file.PsiDirectoryFactory;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JMenuItem;

import org.jdesktop.swingx.UIAction;

public class DirectoryClickPopupMenu extends JBPopupMenu {

    /**
     * The node every action in this menu works on, fixed when the menu is built.
     */
    private final DirectoryNode directoryNode;

    private final PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);

    /**
     * Called after each change made here so the task file tree shows the new state.
     */
    private final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);

    public DirectoryClickPopupMenu(DirectoryNode directoryNode) {
        this.directoryNode = directoryNode;

        // The settings service is looked up through the PersistentStateComponent interface and
        // cast, so this line needs that service to be registered as a
        // PropertiesPersistenceService.
        PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);

        // Only these two professions get the web-file items; every other profession takes the else
        // branch.
        if(settings.getMeProfile().profession == ProfessionInfo.FRONTEND_FULLSTACK || settings.getMeProfile().profession == ProfessionInfo.FRONTEND){
            JMenuItem createHtmlItem = new JMenuItem();
            createHtmlItem.setAction(this.getHtmlFileAction());
            createHtmlItem.setIcon(AllIcons.FileTypes.Html);
            this.add(createHtmlItem);

            JMenuItem createCssItem = new JMenuItem();
            createCssItem.setAction(this.getCssFileAction());
            createCssItem.setIcon(AllIcons.FileTypes.Css);
            this.add(createCssItem);

            JMenuItem createJSItem = new JMenuItem();
            createJSItem.setAction(this.getJSFileAction());
            createJSItem.setIcon(AllIcons.FileTypes.JavaScript);
            this.add(createJSItem);
        }

        else{
            JMenuItem createClassItem = new JMenuItem();
            createClassItem.setAction(this.getCreateClassAction());
            createClassItem.setIcon(ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(SourceCodeFileService.class).getCreateSourceFileIcon());
            this.add(createClassItem);
        }
        // These four items are made here but added after the root check, so they always come below
        // the profession-specific items.
        JMenuItem createDirectoryItem = new JMenuItem();
        createDirectoryItem.setAction(this.getCreateDirectoryAction());
        createDirectoryItem.setIcon(AllIcons.Actions.NewFolder);

        JMenuItem createFileItem = new JMenuItem();
        createFileItem.setAction(this.getEmptyFileAction());
        createFileItem.setIcon(AllIcons.FileTypes.Text);

        JMenuItem renameDirectoryItem = new JMenuItem();
        renameDirectoryItem.setAction(this.getRenameDirectoryAction());
        renameDirectoryItem.setIcon(AllIcons.Actions.RefactoringBulb);

        JMenuItem deleteDirectoryItem = new JMenuItem();
        deleteDirectoryItem.setAction(this.getDeleteDirectoryAction());
        deleteDirectoryItem.setIcon(AllIcons.Actions.DeleteTag);

        // The root's rename and delete items still appear in the menu but cannot be clicked.
        if(this.directoryNode.isRootPackage())
        {
            renameDirectoryItem.setEnabled(false);
            deleteDirectoryItem.setEnabled(false);
        }

        this.add(createDirectoryItem);
        this.add(createFileItem);
        this.add(renameDirectoryItem);
        this.add(deleteDirectoryItem);
    }
    
    private Action getCreateClassAction(){
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        // The item's text comes from SourceCodeFileService, so it can differ from the localized
        // strings the other items use.
        return new UIAction(ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(SourceCodeFileService.class).getCreateSourceFileText()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The node itself is passed on, so the service decides both the name and where the
                // file goes.
                ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(SourceCodeFileService.class).createSourceFile(directoryNode);
            }
        };
    }

    private Action getHtmlFileAction(){
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        // Labels for the HTML, CSS and JS items come from the matching directory.create.*
        // localization keys; each action only hands the node to SourceCodeFileService.
        return new UIAction(localizer.getString("directory.create.html")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(SourceCodeFileService.class).createHtmlFile(directoryNode);
            }
        };
    }

    private Action getCssFileAction(){
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        return new UIAction(localizer.getString("directory.create.css")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(SourceCodeFileService.class).createCssFile(directoryNode);
            }
        };
    }

    private Action getJSFileAction(){
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        return new UIAction(localizer.getString("directory.create.js")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(SourceCodeFileService.class).createJSFile(directoryNode);
            }
        };
    }

    private Action getEmptyFileAction(){
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        return new UIAction(localizer.getString("directory.create.file")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The project comes from PluginRegistry, not from the tree that opened the menu.
                Project project = pluginRegistry.getCurrentProject();
                // Wraps the node's directory as a PsiDirectory so files can be looked up and
                // created through PSI.
                PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project).createDirectory(directoryNode.getVirtualFile());
                
                InputValidator inputValidator = new NonEmptyInputValidator(){
                    @Override
                    public boolean checkInput(String inputString) {
                        // Input is accepted only if NonEmptyInputValidator accepts it and no file
                        // of that name already exists here; for example "notes.txt" is turned down
                        // when the directory already holds notes.txt.
                        return super.checkInput(inputString) && psiDirectory.findFile(inputString) == null;
                    }

                    @Override
                    public boolean canClose(String inputString) {

                        // The file is created inside canClose, while the dialog closes, so the
                        // dialog's return value is not needed; returning false keeps the dialog
                        // open.
                        if(checkInput(inputString)) {
                            // Creating a PSI file requires a write action, and the repaint runs
                            // after the file exists.
                            ApplicationManager.getApplication().runWriteAction(() ->
                            {
                                psiDirectory.createFile(inputString);
                                repaintService.repaintTaskFileTree();
                            });
                            return true;
                        }

                        return false;
                    }
                };
                // The dialog starts with an empty name.
                Messages.showInputDialog(project, localizer.getString("directory.create.file.new.name"), localizer.getString("directory.create.file.new"), null, "", inputValidator);
            }
        };
    }

    private Action getCreateDirectoryAction(){
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        return new UIAction(localizer.getString("directory.create.subdirectory")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Project project = pluginRegistry.getCurrentProject();
                PsiDirectory psiDirectory = PsiDirectoryFactory.getInstance(project).createDirectory(directoryNode.getVirtualFile());
               
                // This is the directory's qualified package name, for example "com.example".
                String packageName = PsiDirectoryFactory.getInstance(project).getQualifiedName(psiDirectory, true);
                // For example "com.example." is put in the field, so the user types only the new
                // last part.
                String initialValue = packageName + ".";
                InputValidator inputValidator = new NonEmptyInputValidator(){
                    @Override
                    public boolean checkInput(String inputString) {
                        // replace removes every copy of the prefix, not only the leading one;
                        // "com.example.util" leaves "util".
                        String packageName = inputString.replace(initialValue, "");

                        // The remainder must be a single Java identifier, so "com.example.util" is
                        // accepted but "com.example.a.b" is not, because "a.b" contains a dot;
                        // each use of the dialog creates one level.
                        return super.checkInput(inputString) && inputString.startsWith(initialValue) && StringUtil.isJavaIdentifier(packageName);
                    }

                    @Override
                    public boolean canClose(String inputString) {
                        if(checkInput(inputString)) {
                            ApplicationManager.getApplication().runWriteAction(() -> {
                                // The prefix is stripped again here and the remainder is split on
                                // "." to create the subdirectory under this one.
                                DirectoryUtil.createSubdirectories(inputString.replace(initialValue, ""), psiDirectory, ".");
                                repaintService.repaintTaskFileTree();
                            });

                            return true;
                        }

                        return false;
                    }
                };
                // TextRange.from(length, 0) puts the caret straight after the prefix with nothing
                // selected, so typing adds to it.
                Messages.showInputDialog(project, localizer.getString("directory.create.subdirectory.new.name"), localizer.getString("directory.create.subdirectory.new"), null, initialValue, inputValidator, TextRange.from(initialValue.length(),0));
            }
        };
    }
    
    private Action getRenameDirectoryAction(){

        String text = ApplicationManager.getApplication().getService(LocalizationService.class).getString("directory.rename");
        return new UIAction(text) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Renaming, including asking for the new name, is left to SourceCodeFileService.
                ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(SourceCodeFileService.class).renameDirectory(directoryNode);
            }
        };
    }
    
    private Action getDeleteDirectoryAction(){
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        
        return new UIAction(localizer.getString("directory.delete")) {
            @Override
            public void actionPerformed(ActionEvent e) {

                // For example, a directory named util gives the localized question, a space,
                // "util" and " ?".
                String message = localizer.getString("directory.delete.question") + " " + directoryNode.getVirtualFile().getName() + " ?";
                String delete = localizer.getString("button.delete");
                String cancel = localizer.getString("button.cancel");
                // The localized delete text serves as both the dialog title and the OK button
                // label.
                int answer = Messages.showOkCancelDialog(message, delete, delete, cancel, AllIcons.General.QuestionDialog);

                // Only OK deletes; Cancel or closing the dialog changes nothing.
                if(answer == Messages.OK){
                    ApplicationManager.getApplication().runWriteAction(() -> {
                        try {
                            // The requestor passed to delete is this UIAction instance.
                            directoryNode.getVirtualFile().delete(this);
                            repaintService.repaintTaskFileTree();
                        } catch (IOException ioException) {
                            // If deleting fails the error is printed, and the repaint above is
                            // skipped.
                            ioException.printStackTrace();
                        }
                    });
                }
            }
        };
    }
}
