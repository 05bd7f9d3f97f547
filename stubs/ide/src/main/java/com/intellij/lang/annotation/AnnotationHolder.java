// Stand-in for the IDE's AnnotationHolder: records the annotations an annotator makes, for the editor and tests.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives an annotator's annotations for the element being checked. {@link #annotate} runs an
 * annotator over every element of a file, as the editor does; every annotation made is also kept
 * in {@link #RECORDED} and printed.
 */
public class AnnotationHolder {
    public static final List<Annotation> RECORDED = Collections.synchronizedList(new ArrayList<>());

    private final List<Annotation> annotations = new ArrayList<>();
    private PsiElement currentElement;

    /**
     * In the IDE, AnnotationHolder is an interface with no static annotate() and no shared record
     * of annotations.
     */
    public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) {
        return new AnnotationBuilder(this, currentElement, severity, message);
    }

    void record(Annotation annotation) {
        annotations.add(annotation);
        RECORDED.add(annotation);
        System.out.println("[ide] annotation " + annotation);
    }

    /**
     * Calls the annotator for the file and each of its elements, parents before children, and
     * returns the annotations it made.
     */
    public static List<Annotation> annotate(Annotator annotator, PsiFile file) {
        List<PsiElement> elements = new ArrayList<>();
        collect(file, elements);
        AnnotationHolder holder = new AnnotationHolder();
        for (PsiElement element : elements) {
            holder.currentElement = element;
            annotator.annotate(element, holder);
        }
        return holder.annotations;
    }

    private static void collect(PsiElement element, List<PsiElement> elements) {
        elements.add(element);
        for (PsiElement child : element.getChildren()) {
            collect(child, elements);
        }
    }
}
