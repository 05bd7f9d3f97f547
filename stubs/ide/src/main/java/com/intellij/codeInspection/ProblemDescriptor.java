// Stand-in for the IDE's ProblemDescriptor: the element a problem is about, for its quick fixes.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface ProblemDescriptor {
    PsiElement getPsiElement();
}
