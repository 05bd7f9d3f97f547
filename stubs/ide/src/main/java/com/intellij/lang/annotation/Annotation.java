// Stand-in for the IDE's Annotation: one recorded highlight with its message, tooltip and quick fixes.
package com.intellij.lang.annotation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class Annotation {
    /**
     * A quick fix offered on the annotation, with the descriptor it is applied with.
     */
    public record Fix(LocalQuickFix fix, ProblemDescriptor descriptor) {
    }

    private final PsiElement element;
    private final int startOffset;
    private final int endOffset;
    private final HighlightSeverity severity;
    private final String message;
    private final String tooltip;
    private final List<Fix> fixes;

    Annotation(PsiElement element, HighlightSeverity severity, String message, String tooltip, List<Fix> fixes) {
        this.element = element;
        this.startOffset = element == null ? 0 : element.getTextRange().getStartOffset();
        this.endOffset = element == null ? 0 : element.getTextRange().getEndOffset();
        this.severity = severity;
        this.message = message;
        this.tooltip = tooltip;
        this.fixes = new ArrayList<>(fixes);
    }

    public PsiElement getElement() {
        return element;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public HighlightSeverity getSeverity() {
        return severity;
    }

    /** The tooltip the annotation was given, else its message. */
    public String getTooltip() {
        return tooltip == null ? message : tooltip;
    }

    public List<Fix> getFixes() {
        return fixes;
    }

    @Override
    public String toString() {
        return severity + " [" + startOffset + "," + endOffset + ") '" + (element == null ? "" : element.getText())
                + "': " + message + " (" + fixes.size() + " fix(es))";
    }
}
