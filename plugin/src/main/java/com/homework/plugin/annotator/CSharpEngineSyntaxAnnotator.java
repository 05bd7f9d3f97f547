/*
 * Hooks into the IntelliJ annotation pass for PSI elements; annotate leaves the holder untouched,
 * so no highlights or messages are added.
 */
package com.homework.plugin.annotator;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class CSharpEngineSyntaxAnnotator implements Annotator {

    @Override
    public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder annotationHolder) {
    }

}
