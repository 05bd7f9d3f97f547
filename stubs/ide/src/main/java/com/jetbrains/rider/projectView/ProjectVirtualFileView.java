// Stand-in for the IDE's ProjectVirtualFileView: a solution view item for a file or folder.
package com.jetbrains.rider.projectView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectVirtualFileView implements ProjectElementView {
    private final VirtualFile virtualFile;

    public ProjectVirtualFileView(Project project, VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }

    @Override
    public String toString() {
        return "file " + virtualFile.getPath();
    }
}
