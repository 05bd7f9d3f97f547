// Stand-in for the IDE's PsiDirectory: a folder of the project, on a real VirtualFile.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;

public class PsiDirectory extends PsiElement {
    private final Project project;
    private final VirtualFile virtualFile;

    public PsiDirectory(Project project, VirtualFile virtualFile) {
        super("DIRECTORY");
        this.project = project;
        this.virtualFile = virtualFile;
    }

    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiElement getParent() {
        return getParentDirectory();
    }

    public PsiDirectory getParentDirectory() {
        VirtualFile parentFile = virtualFile.getParent();
        return parentFile == null ? null : new PsiDirectory(project, parentFile);
    }

    /**
     * The file of that name directly in this folder, or null.
     */
    public PsiFile findFile(String name) {
        VirtualFile child = virtualFile.findChild(name);
        return child == null || child.isDirectory() ? null : PsiManager.getInstance(project).findFile(child);
    }

    /**
     * Creates an empty file of that name in this folder; a name that already exists throws.
     */
    public PsiFile createFile(String name) {
        // An existing name gives IllegalStateException here, where IntelliJ throws
        // IncorrectOperationException; this stub also prints each created path to standard output.
        if (virtualFile.findChild(name) != null) {
            throw new IllegalStateException("File " + name + " already exists in " + virtualFile.getPath());
        }
        try {
            VirtualFile created = virtualFile.createChildData(this, name);
            System.out.println("[ide] file created: " + created.getPath());
            return PsiManager.getInstance(project).findFile(created);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiDirectory other && other.virtualFile.getPath().equals(virtualFile.getPath());
    }

    @Override
    public int hashCode() {
        return virtualFile.getPath().hashCode();
    }

    @Override
    public String toString() {
        return "PsiDirectory:" + virtualFile.getPath();
    }
}
