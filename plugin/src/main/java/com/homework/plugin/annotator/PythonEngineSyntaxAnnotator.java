/*
 * Registers an editor annotator for program elements; its annotate method is empty, so it adds no
 * highlights, warnings or messages to any element.
 */
package com.homework.plugin.annotator;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class PythonEngineSyntaxAnnotator implements Annotator {

    @Override
    public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder annotationHolder) {
    }

}
