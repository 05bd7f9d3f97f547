// Stand-in for the IDE's PsiPackageImpl: a Java package known by its qualified name.
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

public class PsiPackageImpl extends PsiElement {
    private final PsiManager manager;
    /**
     * The name appears only in toString here; the IDE's package also returns it from
     * getQualifiedName.
     */
    private final String qualifiedName;

    public PsiPackageImpl(PsiManager manager, String qualifiedName) {
        super("PACKAGE");
        this.manager = manager;
        this.qualifiedName = qualifiedName;
    }

    @Override
    public PsiManager getManager() {
        return manager;
    }

    @Override
    public Project getProject() {
        return manager.getProject();
    }

    @Override
    public String toString() {
        return "PsiPackage:" + qualifiedName;
    }
}
