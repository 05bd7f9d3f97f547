/*
 * Shows a project's task files as a tree rooted at one directory, built from DirectoryNode and
 * FileNode and drawn by TaskFileCellRenderer. Selecting a file node refreshes that file from disk
 * and opens it in an editor. A right-click on a node opens a popup menu for that directory or
 * file. refreshTree throws away every node and builds the structure again from rootFile, so that
 * later changes on disk appear.
 */
package com.homework.plugin.toolwindow.filestree;

import com.homework.plugin.toolwindow.filestree.popup.DirectoryClickPopupMenu;
import com.homework.plugin.toolwindow.filestree.popup.FileClickPopupMenu;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.treeStructure.Tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TaskFilesTree extends Tree {
    private VirtualFile rootFile;
    private Project currentProject;
    public TaskFilesTree(Project currentProject, VirtualFile rootFile){
        this.rootFile = rootFile;
        this.currentProject = currentProject;

        this.setDragEnabled(true);


        // Passing true marks the root, which gives it a label from TaskFilesService and stops its
        // rename and delete menu items from working.
        TreeNode root = new DirectoryNode(rootFile, true, currentProject);
        ((DefaultTreeModel)this.getModel()).setRoot(root);

        this.setCellRenderer(new TaskFileCellRenderer());

        // The listener runs on every change of selection, whether made by mouse or keyboard.
        this.addTreeSelectionListener(e -> {
            Object node = this.getLastSelectedPathComponent();

            // The selected component is null when the selection is cleared.
            if(Objects.isNull(node))
                return;

            if(node instanceof FileNode fileNode)
            {
                FileEditorManager fileEditorManager = FileEditorManager.getInstance(currentProject);

                // A synchronous, recursive refresh lets the editor show the file's current content
                // on disk.
                fileNode.getVirtualFile().refresh(false, true);
                // The true argument moves focus into the editor that opens.
                fileEditorManager.openFile(fileNode.getVirtualFile(), true);
            }
        });

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON3){
                    // A click away from any row gives a null path and no menu; the menu is for the
                    // node under the pointer, even if another node is selected.
                    TreePath path = TaskFilesTree.this.getPathForLocation(e.getX(), e.getY());
                    if(Objects.isNull(path))
                        return;
                    Object itemClicked = path.getLastPathComponent();
                    if(itemClicked instanceof DirectoryNode directoryNode){
                        JBPopupMenu.showAt(new RelativePoint(e), new DirectoryClickPopupMenu(directoryNode));
                    } else if(itemClicked instanceof FileNode fileNode){
                        JBPopupMenu.showAt(new RelativePoint(e), new FileClickPopupMenu(fileNode));
                    }
                }
            }
        });

    }
    /**
     * Every node is a new object, so nodes held from the old tree, such as the one a popup menu
     * was opened on, are no longer part of it.
     */
    public void refreshTree(){
        TreeNode root = new DirectoryNode(this.rootFile, true, this.currentProject);
        ((DefaultTreeModel)this.getModel()).setRoot(root);
    }
}
