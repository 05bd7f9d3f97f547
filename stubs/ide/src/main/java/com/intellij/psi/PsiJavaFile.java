// Stand-in for the IDE's PsiJavaFile: a Java file's tree with its package and classes.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class PsiJavaFile extends PsiFile {
    String packageName;

    PsiJavaFile(Project project, VirtualFile virtualFile, String name, String text) {
        super(project, virtualFile, name, text);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The top-level classes, in file order.
     */
    public PsiClass[] getClasses() {
        List<PsiClass> result = new ArrayList<>();
        for (PsiElement child : children) {
            if (child instanceof PsiClass psiClass) {
                result.add(psiClass);
            }
        }
        return result.toArray(new PsiClass[0]);
    }

    @Override
    void buildTree() {
        packageName = "";
        new JavaTextParser(this).buildJava();
    }
}
