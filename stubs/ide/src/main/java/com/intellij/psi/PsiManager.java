// Stand-in for the IDE's PsiManager: builds a file's tree from its current text on each lookup.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

public class PsiManager {
    private static final Map<Project, PsiManager> INSTANCES = new WeakHashMap<>();

    private final Project project;

    private PsiManager(Project project) {
        this.project = project;
    }

    public static PsiManager getInstance(Project project) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(project, PsiManager::new);
        }
    }

    public Project getProject() {
        return project;
    }

    /**
     * The file's tree, built fresh from its document's text if it has one (so from what an editor
     * shows), else from the file (Java files get classes, methods and statements); null for a
     * folder or a file that can't be read.
     */
    public PsiFile findFile(VirtualFile file) {
        if (file == null || file.isDirectory()) {
            return null;
        }
        Document document = FileDocumentManager.getInstance().getCachedDocument(file);
        String text;
        try {
            text = document != null ? document.getText() : new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
        // Each call builds a new tree, so two lookups never share one object; the IDE reuses a
        // file's tree.
        if ("java".equalsIgnoreCase(file.getExtension())) {
            return new PsiJavaFile(project, file, file.getName(), text);
        }
        return new PsiFile(project, file, file.getName(), text);
    }

    public PsiDirectory findDirectory(VirtualFile file) {
        return file != null && file.isDirectory() ? new PsiDirectory(project, file) : null;
    }
}
