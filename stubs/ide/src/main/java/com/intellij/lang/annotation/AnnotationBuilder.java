// Stand-in for the IDE's AnnotationBuilder: collects message, tooltip and fixes, then records the annotation.
package com.intellij.lang.annotation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class AnnotationBuilder {
    private final AnnotationHolder holder;
    private final PsiElement element;
    private final HighlightSeverity severity;
    private final String message;
    private String tooltip;
    private final List<Annotation.Fix> fixes = new ArrayList<>();

    AnnotationBuilder(AnnotationHolder holder, PsiElement element, HighlightSeverity severity, String message) {
        this.holder = holder;
        this.element = element;
        this.severity = severity;
        this.message = message;
    }

    public AnnotationBuilder tooltip(String tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FixBuilder newLocalQuickFix(LocalQuickFix fix, ProblemDescriptor problemDescriptor) {
        return new FixBuilder(new Annotation.Fix(fix, problemDescriptor));
    }

    /**
     * Nothing stops a second call, which records the annotation again; the IDE's builder rejects
     * calling create() twice.
     */
    public void create() {
        holder.record(new Annotation(element, severity, message, tooltip, fixes));
    }

    /**
     * One quick fix being added to the annotation.
     */
    public class FixBuilder {
        private final Annotation.Fix fix;

        FixBuilder(Annotation.Fix fix) {
            this.fix = fix;
        }

        public AnnotationBuilder registerFix() {
            fixes.add(fix);
            return AnnotationBuilder.this;
        }
    }
}
