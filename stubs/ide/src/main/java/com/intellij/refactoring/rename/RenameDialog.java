// Stand-in for the IDE's RenameDialog: asks a new name and renames a file, folder, package or class on disk.
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for a new name (an input dialog, see {@code Messages} for test answers) and, when
 * confirmed, {@link #doAction()} renames on disk:
 * a class renames its file and the class name inside it; a package (an element without a file
 * of its own, with a directory as name context) renames the folder and the package lines of the
 * Java files below it; a file or folder is renamed.
 */
public class RenameDialog {
    private static final Logger LOG = Logger.getLogger(RenameDialog.class.getName());

    private final Project project;
    private final PsiElement psiElement;
    private final PsiElement nameSuggestionContext;
    private String newName;

    public RenameDialog(@NotNull Project project, @NotNull PsiElement psiElement, @Nullable PsiElement nameSuggestionContext,
                        @Nullable Editor editor) {
        this.project = project;
        this.psiElement = psiElement;
        this.nameSuggestionContext = nameSuggestionContext;
    }

    /** Asks for the new name; runs {@link #doAction()} when a different, non-blank name is given. */
    public void show() {
        String oldName = getOldName();
        String answer = Messages.showInputDialog(project, "Rename '" + oldName + "' to:", "Rename", null, oldName, null);
        if (answer == null || answer.isBlank() || answer.trim().equals(oldName)) {
            return;
        }
        newName = answer.trim();
        doAction();
    }

    protected void doAction() {
        VirtualFile target = getTargetFile();
        if (target == null || newName == null) {
            LOG.warning("Nothing on disk to rename for " + psiElement);
            return;
        }
        System.out.println("[ide] rename " + target.getPath() + " -> " + newName);
        try {
            if (psiElement instanceof PsiClass) {
                // Rewrites whole-word matches in this file alone, strings and comments too; the
                // IDE renames the class and its usages project-wide.
                renameClass(target, ((PsiClass) psiElement).getName());
            } else if (target.isDirectory() && !(psiElement instanceof PsiDirectory) && PsiUtilCore.getVirtualFile(psiElement) == null) {
                // Only package lines below the folder change; unlike the IDE, imports in other
                // files keep the old package.
                renamePackage(target);
            } else {
                target.rename(this, newName);
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Rename failed for " + target.getPath(), e);
            Messages.showErrorDialog("Cannot rename " + target.getName() + ": " + e.getMessage(), "Rename");
        }
    }

    @Nullable
    private VirtualFile getTargetFile() {
        VirtualFile file = PsiUtilCore.getVirtualFile(psiElement);
        if (file == null && nameSuggestionContext != null) {
            file = PsiUtilCore.getVirtualFile(nameSuggestionContext);
        }
        return file;
    }

    private String getOldName() {
        if (psiElement instanceof PsiClass && ((PsiClass) psiElement).getName() != null) {
            return ((PsiClass) psiElement).getName();
        }
        VirtualFile target = getTargetFile();
        return target == null ? "" : target.getName();
    }

    /** The class name is replaced as a whole word in its file, then the file takes the new name. */
    private void renameClass(VirtualFile file, String oldName) throws IOException {
        if (oldName != null) {
            replaceInFile(file, Pattern.compile("\\b" + Pattern.quote(oldName) + "\\b"), newName);
        }
        String extension = file.getExtension();
        file.rename(this, extension == null ? newName : newName + "." + extension);
    }

    /** The folder is renamed and the matching segment of each package line below it follows. */
    private void renamePackage(VirtualFile directory) throws IOException {
        String oldName = directory.getName();
        directory.rename(this, newName);
        VirtualFile renamed = directory.getParent() == null ? null : directory.getParent().findChild(newName);
        if (renamed == null) {
            return;
        }
        String root = renamed.getPath();
        IOException[] failure = new IOException[1];
        VfsUtil.visitChildrenRecursively(renamed, new VirtualFileVisitor<>() {
            @Override
            public boolean visitFile(@NotNull VirtualFile file) {
                if (!file.isDirectory() && "java".equals(file.getExtension())) {
                    // folders between the renamed one and the file: the segment sits that many from the end
                    String relative = file.getParent().getPath().substring(root.length());
                    int depth = relative.isEmpty() ? 0 : relative.split("/").length - 1;
                    try {
                        replacePackageSegment(file, oldName, depth);
                    } catch (IOException e) {
                        failure[0] = e;
                    }
                }
                return true;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private void replacePackageSegment(VirtualFile file, String oldSegment, int depthFromEnd) throws IOException {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (document == null) {
            return;
        }
        Matcher matcher = Pattern.compile("(?m)^(\\s*package\\s+)([\\w.]+)(\\s*;)").matcher(document.getText());
        if (!matcher.find()) {
            return;
        }
        String[] segments = matcher.group(2).split("\\.");
        int index = segments.length - 1 - depthFromEnd;
        if (index < 0 || !segments[index].equals(oldSegment)) {
            return;
        }
        segments[index] = newName;
        String text = document.getText();
        document.setText(text.substring(0, matcher.start(2)) + String.join(".", segments) + text.substring(matcher.end(2)));
        FileDocumentManager.getInstance().saveDocument(document);
    }

    private static void replaceInFile(VirtualFile file, Pattern pattern, String replacement) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (document == null) {
            return;
        }
        document.setText(pattern.matcher(document.getText()).replaceAll(Matcher.quoteReplacement(replacement)));
        FileDocumentManager.getInstance().saveDocument(document);
    }
}
