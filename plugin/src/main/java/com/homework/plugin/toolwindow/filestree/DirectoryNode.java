/*
 * Builds a Swing tree node for a directory and fills it, at construction, with a node for every
 * entry the directory's VirtualFile lists: DirectoryNode for subdirectories, recursively, and
 * FileNode for files. The root node's label comes from TaskFilesService; every other directory
 * node is labelled with its own name. The isRootPackage flag travels with the node so popup menus
 * can treat the root differently.
 */
package com.homework.plugin.toolwindow.filestree;

import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.lang.TaskFilesService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.tree.DefaultMutableTreeNode;

public class DirectoryNode extends DefaultMutableTreeNode {
    private PluginRegistry pluginRegistry = ApplicationManager.getApplication().getService(PluginRegistry.class);
    private VirtualFile virtualFile;
    /**
     * True only for the tree's top node; DirectoryClickPopupMenu disables rename and delete when
     * it is set.
     */
    private boolean isRootPackage;
    private Project currentProject;
    public DirectoryNode(VirtualFile virtualFile, boolean isRootPackage, Project currentProject){
        this.virtualFile = virtualFile;
        this.isRootPackage = isRootPackage;
        this.currentProject = currentProject;
        // The label is stored as the user object, which the cell renderer turns into text with
        // toString().
        String packageName = virtualFile.getName();
        if(isRootPackage){
            packageName = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class).getPackageNameForTreeView(virtualFile);
        }
        this.setUserObject(packageName);
        // The fields must be set before this call because rebuilding reads virtualFile and
        // currentProject; the whole subtree below this directory is built here in one pass.
        this.rebuildChildren();
    }
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }
    public void setVirtualFile(VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }
    public void rebuildChildren(){
        // Clearing first lets the method run again on the same node without leaving duplicate
        // children.
        this.removeAllChildren();

        // Children are added in the order getChildren() returns them, with no sorting.
        for(VirtualFile child: this.virtualFile.getChildren()){
            if(child.isDirectory()){
                this.add(new DirectoryNode(child, false, this.currentProject));
            }
            else{
                // If building one file's node throws, the error is printed, that file is left out
                // of the tree and the loop goes on with the rest.
                try {
                    this.add(new FileNode(child, this.currentProject));
                }
                catch (Throwable t){
                    System.out.println(t);
                    t.printStackTrace();
                }
            }
        }
    }
    public boolean isRootPackage(){
        return this.isRootPackage;
    }
}
