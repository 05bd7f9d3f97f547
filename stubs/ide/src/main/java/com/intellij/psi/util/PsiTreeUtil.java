// Stand-in for the IDE's PsiTreeUtil: walks the tree built from a file's text.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public final class PsiTreeUtil {
    private PsiTreeUtil() {
    }

    /**
     * The nearest enclosing element of that kind, not the element itself; the search stops at the
     * file.
     */
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
        if (element == null || element instanceof PsiFile) {
            return null;
        }
        for (PsiElement p = element.getParent(); p != null; p = p.getParent()) {
            if (aClass.isInstance(p)) {
                return aClass.cast(p);
            }
            if (p instanceof PsiFile) {
                return null;
            }
        }
        return null;
    }

    /**
     * The leaf before the element in the file, skipping white space, comments and empty leaves.
     */
    public static PsiElement prevVisibleLeaf(PsiElement element) {
        PsiFile file = element.getContainingFile();
        if (file == null) {
            return null;
        }
        List<PsiElement> leaves = new ArrayList<>();
        // Collects every leaf of the file on each call; the IDE steps back from the element
        // itself.
        collectLeaves(file, leaves);
        PsiElement first = element;
        while (first.getChildren().length > 0) {
            first = first.getChildren()[0];
        }
        int index = -1;
        for (int i = 0; i < leaves.size(); i++) {
            if (leaves.get(i) == first) {
                index = i;
                break;
            }
        }
        for (int i = index - 1; i >= 0; i--) {
            PsiElement leaf = leaves.get(i);
            String type = leaf.getNode().getElementType().toString();
            if (!type.equals("WHITE_SPACE") && !type.endsWith("COMMENT") && !leaf.getText().isEmpty()) {
                return leaf;
            }
        }
        return null;
    }

    private static void collectLeaves(PsiElement element, List<PsiElement> leaves) {
        PsiElement[] children = element.getChildren();
        if (children.length == 0) {
            leaves.add(element);
        }
        for (PsiElement child : children) {
            collectLeaves(child, leaves);
        }
    }
}
