// Stand-in for the IDE's PsiFile: a file's text with the tree built from it by a small tokenizer.
package com.intellij.psi;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.parser.icons.PythonParserIcons;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

/**
 * The root of a file's tree. Changes made through its elements rewrite the text, save it to the
 * file on disk (through its document, if it has one) and build the tree again.
 */
public class PsiFile extends PsiElement {
    private final Project project;
    private final VirtualFile virtualFile;
    private final String name;
    private String text;

    PsiFile(Project project, VirtualFile virtualFile, String name, String text) {
        super("FILE");
        this.project = project;
        this.virtualFile = virtualFile;
        this.name = name;
        this.text = text;
        this.file = this;
        reparse();
    }

    public String getName() {
        return name;
    }

    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Project getProject() {
        return project;
    }

    public PsiDirectory getContainingDirectory() {
        if (virtualFile == null || virtualFile.getParent() == null) {
            return null;
        }
        return new PsiDirectory(project, virtualFile.getParent());
    }

    @Override
    public PsiElement getParent() {
        return getContainingDirectory();
    }

    /**
     * Icon by the file's extension.
     */
    @Override
    public Icon getIcon(int flags) {
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        switch (extension) {
            case "java":
                return AllIcons.Nodes.Class;
            case "html":
                return AllIcons.FileTypes.Html;
            case "css":
                return AllIcons.FileTypes.Css;
            case "js":
                return AllIcons.FileTypes.JavaScript;
            case "py":
                return PythonParserIcons.PythonFile;
            default:
                return AllIcons.FileTypes.Text;
        }
    }

    /**
     * Replaces [start, end) of the text, puts it in the file's document if it has one (an editor
     * showing it follows), saves the file and builds the tree again; elements of the old tree are
     * no longer part of the file afterwards.
     */
    void replaceText(int start, int end, String newText) {
        text = text.substring(0, start) + newText + text.substring(end);
        if (virtualFile != null) {
            Document document = FileDocumentManager.getInstance().getCachedDocument(virtualFile);
            if (document != null) {
                document.setText(text);
                // Unlike the IDE, where a PSI change does not save the file at once, every change
                // here is written to disk immediately.
                FileDocumentManager.getInstance().saveDocument(document);
            } else {
                try {
                    virtualFile.setBinaryContent(text.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            System.out.println("[ide] PSI change saved in " + virtualFile.getPath() + ": [" + start + "," + end
                    + ") -> \"" + newText + "\"");
        }
        reparse();
    }

    /**
     * The outermost element whose range is exactly [start, end), else the innermost one that
     * contains start.
     */
    PsiElement findElementInRange(int start, int end) {
        PsiElement current = this;
        while (true) {
            PsiElement next = null;
            for (PsiElement child : current.children) {
                if (child.startOffset <= start && start < child.endOffset
                        || child.startOffset == start && child.endOffset == end) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                return current;
            }
            if (next.startOffset == start && next.endOffset == end) {
                return next;
            }
            current = next;
        }
    }

    private void reparse() {
        children.clear();
        startOffset = 0;
        endOffset = text.length();
        buildTree();
    }

    /**
     * Plain files get one leaf per token.
     */
    void buildTree() {
        new JavaTextParser(this).buildLeavesOnly();
    }

    @Override
    public String toString() {
        return "PsiFile:" + name;
    }
}
