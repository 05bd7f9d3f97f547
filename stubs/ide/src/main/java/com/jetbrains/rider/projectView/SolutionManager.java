// Stand-in for the IDE's SolutionManager: opens a solution's folder as a project.
package com.jetbrains.rider.projectView;

import com.intellij.ide.impl.OpenProjectTask;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SolutionManager {
    public static final SolutionManager INSTANCE = new SolutionManager();

    private SolutionManager() {
    }

    /**
     * Opens the folder of the solution (or project) file through the project manager and resumes
     * the continuation with the opened project; a missing file throws.
     */
    public Object openExistingProject(Project projectToClose, boolean forceOpenInNewFrame, VirtualFile solutionFile,
                                      boolean option1, boolean option2, Continuation<? super Project> continuation) {
        if (solutionFile == null) {
            throw new IllegalArgumentException("No solution file to open");
        }
        System.out.println("[ide] open solution " + solutionFile.getPath());
        Project project = ProjectManagerEx.getInstanceEx().openProject(Path.of(solutionFile.getParent().getPath()),
                OpenProjectTask.build().withForceOpenInNewFrame(forceOpenInNewFrame));
        continuation.resumeWith(project);
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
