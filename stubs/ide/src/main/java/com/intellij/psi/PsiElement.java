// Stand-in for the IDE's PsiElement: a node of the tree built from a file's text, with its text range.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * One element of a file's tree: a composite (class, method, statement...) or a leaf (one token).
 * Its text is the range [startOffset, endOffset) of the containing file's text.
 */
public class PsiElement {
    public static final PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    final String elementType;
    PsiElement parent;
    final List<PsiElement> children = new ArrayList<>();
    PsiFile file;
    int startOffset;
    int endOffset;

    protected PsiElement(String elementType) {
        this.elementType = elementType;
    }

    public String getText() {
        return file == null ? "" : file.getText().substring(startOffset, endOffset);
    }

    public boolean textMatches(CharSequence text) {
        return getText().contentEquals(text);
    }

    public TextRange getTextRange() {
        return new TextRange(startOffset, endOffset);
    }

    public PsiElement getParent() {
        return parent;
    }

    public PsiElement[] getChildren() {
        return children.toArray(EMPTY_ARRAY);
    }

    public PsiFile getContainingFile() {
        return file;
    }

    public Project getProject() {
        return file == null ? null : file.getProject();
    }

    public PsiManager getManager() {
        return PsiManager.getInstance(getProject());
    }

    public ASTNode getNode() {
        // A new node on every call, unlike the IDE, where an element keeps one node.
        return new ASTNode(elementType);
    }

    public Icon getIcon(int flags) {
        return null;
    }

    /**
     * Puts the new element's text in place of this element's text; the file is saved and its tree
     * built again, so the element of the new tree at that place is returned.
     */
    public PsiElement replace(PsiElement newElement) {
        String newText = newElement.getText();
        int start = startOffset;
        PsiFile containing = file;
        containing.replaceText(startOffset, endOffset, newText);
        return containing.findElementInRange(start, start + newText.length());
    }

    /**
     * Removes this element's text from the file; the file is saved and its tree built again.
     */
    public void delete() {
        file.replaceText(startOffset, endOffset, "");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + elementType;
    }
}
