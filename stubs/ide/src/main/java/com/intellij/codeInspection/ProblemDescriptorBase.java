// Stand-in for the IDE's ProblemDescriptorBase: a problem on a range of elements.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class ProblemDescriptorBase implements ProblemDescriptor {
    private final PsiElement startElement;
    private final String descriptionTemplate;

    /**
     * Keeps only the start element and the description; the IDE's class also keeps the end
     * element, fixes and highlight type.
     */
    public ProblemDescriptorBase(PsiElement startElement, PsiElement endElement, String descriptionTemplate,
                                 LocalQuickFix[] fixes, ProblemHighlightType highlightType, boolean isAfterEndOfLine,
                                 TextRange rangeInElement, boolean showTooltip, boolean onTheFly) {
        this.startElement = startElement;
        this.descriptionTemplate = descriptionTemplate;
    }

    @Override
    public PsiElement getPsiElement() {
        return startElement;
    }

    @Override
    public String toString() {
        return descriptionTemplate;
    }
}
