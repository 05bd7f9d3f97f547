/*
 * Makes the leaf tree node for one file, holding its VirtualFile, a display label and an icon. The
 * icon is read from the file's PSI once, in the constructor, and then kept for the cell renderer.
 * Source and web file types are labelled without their extension; every other file shows its full
 * name.
 */
package com.homework.plugin.toolwindow.filestree;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class FileNode extends DefaultMutableTreeNode {
    private VirtualFile virtualFile;
    private Icon icon;
    public FileNode(VirtualFile virtualFile, Project project){
        this.virtualFile = virtualFile;
        // For example, "Main.java" becomes "Main", but "style.css" stays "style.css" because css
        // is not in the set; a file with no extension has a null extension, which the set does not
        // contain, so it keeps its full name.
        Set<String> extensionsNotToShow = new HashSet<String>(Arrays.asList( "cs", "java", "py", "html", "js"));
        String extension = virtualFile.getExtension();
        if(extensionsNotToShow.contains(extension)){
            this.setUserObject(virtualFile.getNameWithoutExtension());
        }
        else{
            this.setUserObject(virtualFile.getName());
        }

        // PSI may only be read under a read action; runReadAction runs the lambda before
        // returning, so icon is set when the constructor ends.
        ApplicationManager.getApplication().runReadAction(() -> {
            PsiFile psiFile = PsiUtilCore.getPsiFile(project, virtualFile);
            // Any exception thrown here leaves the constructor, and DirectoryNode then skips this
            // file.
            icon = psiFile.getIcon(1);
        });
    }
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }
    public void setVirtualFile(VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }
    public Icon getIcon() {
        return icon;
    }
}
