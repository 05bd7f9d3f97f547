// Stand-in for the IDE's PsiStatement: one statement of a code block, found by the tokenizer.
package com.intellij.psi;

public class PsiStatement extends PsiElement {
    PsiStatement(String elementType) {
        super(elementType);
    }
}
