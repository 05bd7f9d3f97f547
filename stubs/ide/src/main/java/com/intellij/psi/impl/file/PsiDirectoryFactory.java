// Stand-in for the IDE's PsiDirectoryFactory: wraps folders and names their Java package.
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

public class PsiDirectoryFactory {
    private final Project project;

    private PsiDirectoryFactory(Project project) {
        this.project = project;
    }

    public static PsiDirectoryFactory getInstance(Project project) {
        return new PsiDirectoryFactory(project);
    }

    /** Wraps the folder as it is given, even one deleted since it was listed. */
    public PsiDirectory createDirectory(VirtualFile file) {
        return new PsiDirectory(project, file);
    }

    /**
     * The folder's path below the nearest enclosing "src" folder, dot-separated ("" for "src"
     * itself). Outside any "src" folder: the folder's path when presentable, else "".
     */
    public String getQualifiedName(PsiDirectory directory, boolean presentable) {
        StringBuilder name = new StringBuilder();
        // Any folder named src counts as the root here; the IDE uses the configured source roots.
        for (VirtualFile f = directory.getVirtualFile(); f != null; f = f.getParent()) {
            if (f.getName().equals("src")) {
                return name.toString();
            }
            name.insert(0, name.length() == 0 ? f.getName() : f.getName() + ".");
        }
        return presentable ? directory.getVirtualFile().getPath() : "";
    }
}
