/*
 * Marks forbidden API use in Java files whose package name contains "game" as errors, so the
 * IntelliJ platform can call it as an annotator. The platform calls annotate once per PSI element,
 * and only elements whose whole text equals a flagged name are acted on. Names from the System
 * method list are flagged only when the source reads as System followed by a dot. File, Files,
 * Path and Paths are flagged wherever they appear. Each annotation carries a descriptor for the
 * flagged element, which the nested quick fixes read back to delete or rewrite the enclosing
 * statement.
 */
package com.homework.plugin;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorBase;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiStatement;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class EngineSyntaxChecker implements Annotator {

    /**
     * Target of the link in each tooltip.
     */
    private final String INFO_URL = "https://learning-portal.example/posts/game-engine";
    /**
     * Checked by exact text match, so only a whole identifier such as exit matches, never a longer
     * name that contains it.
     */
    private final Set<String> FORBIDDEN_SYSTEM_METHODS = new HashSet<>(Arrays.asList(
            "getProperty", "exit", "in", "setIn", "setSecurityManager", "getSecurityManager",
            "lineSeparator", "clearProperty", "console", "gc", "getEnv", "getProperties", "identityHashCode",
            "inheritedChannel", "load", "loadLibrary", "mapLibraryName", "nanoTime", "runFinalization",
            "setProperty", "setProperties", "getLogger", "getenv"));

    @Override
    public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder annotationHolder) {
        // Non-Java files and packages without "game" in their name, such as com.app.engine, are
        // never annotated.
        if (!(psiElement.getContainingFile() instanceof PsiJavaFile)) {
            return;
        }
        if (!((PsiJavaFile) psiElement.getContainingFile()).getPackageName().contains("game")) {
            return;
        }

        // Names in a set are distinct and matching is exact, so at most one entry can match a
        // given element.
        for (String forbidden_system_method : FORBIDDEN_SYSTEM_METHODS) {
            if (psiElement.textMatches(forbidden_system_method)) {
                resolveSystemProblem(psiElement, annotationHolder);
            }
        }

        // These names are matched with no check on what precedes them, so both type references and
        // variable names with this exact text are flagged.
        if (psiElement.textMatches("File") || psiElement.textMatches("Files") || psiElement.textMatches("Path") || psiElement.textMatches("Paths")) {
            resolveFilesProblem(psiElement, annotationHolder);
        }
    }

    private void resolveFilesProblem(PsiElement psiElement, AnnotationHolder annotationHolder) {
        // The same element serves as start and end. The descriptor is what newLocalQuickFix passes
        // to the fix, whose applyFix then gets the element through getPsiElement.
        ProblemDescriptor problemDescriptor = new ProblemDescriptorBase(
                psiElement,
                psiElement,
                "File usage issue",
                null,
                ProblemHighlightType.ERROR,
                false, null, true, true);
        annotationHolder.newAnnotation(HighlightSeverity.ERROR, "When writing games, working with files is not allowed ")
                .tooltip("Работа с файлами при написании игр <a href=\"" + INFO_URL + "\">запрещена</a>")
                .newLocalQuickFix(new DeleteSystemQuickFix(), problemDescriptor).registerFix()
                .create();
    }

    private void resolveSystemProblem(@NotNull PsiElement psiElement, @NotNull AnnotationHolder annotationHolder) {
        // Whitespace is not a visible leaf, so System . exit still matches, while foo.exit or a
        // bare exit stops at one of the two checks below.
        PsiElement firstPreviousSibling = PsiTreeUtil.prevVisibleLeaf(psiElement);
        if (firstPreviousSibling == null || !firstPreviousSibling.textMatches(".")) {
            return;
        }

        PsiElement secondPreviousSibling = PsiTreeUtil.prevVisibleLeaf(firstPreviousSibling);
        if (secondPreviousSibling == null || !secondPreviousSibling.textMatches("System")) {
            return;
        }

        ProblemDescriptor problemDescriptor = new ProblemDescriptorBase(
                psiElement,
                psiElement,
                "System usage issue",
                null,
                ProblemHighlightType.ERROR,
                false, null, true, true);

        // Only exit also gets the return fix, since ending the call there can be replaced by
        // leaving the current method.
        if (psiElement.textMatches("exit")) {
            annotationHolder.newAnnotation(HighlightSeverity.ERROR, "When writing games, using the System class's "
                    + psiElement.getText() + " method is not allowed")
                    .tooltip("When writing games, using the System class's " + psiElement.getText() + " method is not <a href=\" " + INFO_URL + "\">allowed</a>")
                    .newLocalQuickFix(new DeleteSystemQuickFix(), problemDescriptor).registerFix()
                    .newLocalQuickFix(new ReturnSystemQuickFix(), problemDescriptor).registerFix()
                    .create();
        } else {
            annotationHolder.newAnnotation(HighlightSeverity.ERROR, "When writing games, using the System class's "
                    + psiElement.getText() + " method is not allowed")
                    .tooltip("When writing games, using the System class's " + psiElement.getText() + " method is not <a href=\" " + INFO_URL + "\">allowed</a>")
                    .newLocalQuickFix(new DeleteSystemQuickFix(), problemDescriptor).registerFix()
                    .create();

        }
    }

    private static class DeleteSystemQuickFix implements LocalQuickFix {
        @Override
        public @IntentionFamilyName
        @NotNull
        String getFamilyName() {
            return "Delete expression";
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
            PsiElement currentElement = problemDescriptor.getPsiElement();
            // Deleting the whole enclosing statement keeps the code parseable. For example
            // System.gc(); disappears entirely rather than leaving (); behind. The bare element is
            // removed only outside any statement.
            PsiStatement parent = PsiTreeUtil.getParentOfType(currentElement, PsiStatement.class);
            if (parent != null) {
                parent.delete();
            } else {
                currentElement.delete();
            }
        }
    }


    private static class ReturnSystemQuickFix implements LocalQuickFix {
        @Override
        public @IntentionFamilyName
        @NotNull
        String getFamilyName() {
            return "Replace with return";
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
            PsiElement currentElement = problemDescriptor.getPsiElement();
            // Starts from the flagged identifier and walks parents until a node of type METHOD or
            // the tree root.
            PsiElement parent = currentElement.getParent();

            // climb up to the enclosing method
            while (true) {
                if (!(!currentElement.getNode().getElementType().toString().equals("METHOD") && parent != null)
                        ) break;
                currentElement = parent;
                parent = currentElement.getParent();
            }
            // If the root was reached without meeting a method, the fix does nothing.
            if (currentElement instanceof PsiMethod) {

                PsiElementFactory elementFactory = PsiElementFactory.getInstance(project);
                String suffix = "";
                PsiMethod method = (PsiMethod) currentElement;
                PsiType returnType = method.getReturnType();

                // The return value is a default literal for the method's return type. For example,
                // in an int method System.exit(1); becomes return 0;, in a void method it becomes
                // return;, and any type not listed here gets return null;.
                if (PsiType.VOID.equals(returnType)) {
                    suffix = ";";
                } else if (PsiType.BOOLEAN.equals(returnType)) {
                    suffix = " false;";
                } else if (PsiType.BYTE.equals(returnType)
                        || PsiType.SHORT.equals(returnType)
                        || PsiType.INT.equals(returnType)
                        || PsiType.LONG.equals(returnType)) {
                    suffix = " 0;";
                } else if (PsiType.FLOAT.equals(returnType) || PsiType.DOUBLE.equals(returnType)) {
                    suffix = " 0.0;";
                } else {
                    suffix = " null;";
                }

                PsiElement fixElement = problemDescriptor.getPsiElement();
                PsiElement aReturn = PsiElementFactory.getInstance(project).createStatementFromText("return" + suffix, null);

                // Replaces the whole statement holding the call, so its semicolon and arguments go
                // with it.
                PsiStatement statement = PsiTreeUtil.getParentOfType(fixElement, PsiStatement.class);
                if (statement != null) {
                    statement.replace(aReturn);
                } else {
                    fixElement.replace(aReturn);
                }
            }
        }
    }
}
