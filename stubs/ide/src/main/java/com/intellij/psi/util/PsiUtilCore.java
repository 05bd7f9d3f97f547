// Stand-in for the IDE's PsiUtilCore: finds the tree of a file and the file of an element.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public class PsiUtilCore {
    /**
     * The file's tree, built from its current text; null for a folder.
     */
    public static PsiFile getPsiFile(Project project, VirtualFile file) {
        return PsiManager.getInstance(project).findFile(file);
    }

    public static VirtualFile getVirtualFile(PsiElement element) {
        if (element == null) {
            return null;
        }
        if (element instanceof PsiDirectory directory) {
            return directory.getVirtualFile();
        }
        PsiFile file = element.getContainingFile();
        return file == null ? null : file.getVirtualFile();
    }
}
