// Stand-in for the IDE's ProblemDescriptorBase: a problem on a range of elements.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class ProblemDescriptorBase implements ProblemDescriptor {
    private final PsiElement startElement;
    private final PsiElement endElement;
    private final String descriptionTemplate;
    private final LocalQuickFix[] fixes;
    private final ProblemHighlightType highlightType;

    public ProblemDescriptorBase(PsiElement startElement, PsiElement endElement, String descriptionTemplate,
                                 LocalQuickFix[] fixes, ProblemHighlightType highlightType, boolean isAfterEndOfLine,
                                 TextRange rangeInElement, boolean showTooltip, boolean onTheFly) {
        this.startElement = startElement;
        this.endElement = endElement;
        this.descriptionTemplate = descriptionTemplate;
        this.fixes = fixes;
        this.highlightType = highlightType;
    }

    @Override
    public PsiElement getPsiElement() {
        return startElement;
    }

    @Override
    public String getDescriptionTemplate() {
        return descriptionTemplate;
    }

    @Override
    public ProblemHighlightType getHighlightType() {
        return highlightType;
    }

    @Override
    public String toString() {
        return descriptionTemplate;
    }
}
