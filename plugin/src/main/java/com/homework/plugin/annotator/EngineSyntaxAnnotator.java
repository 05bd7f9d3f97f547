/*
 * Flags restricted API use in Java files whose package name contains "game". An element is flagged
 * if it is one of the listed System members written after "System.", or if its whole text is File,
 * Files, Path or Paths. Each flagged element gets an error annotation with a localized message and
 * a tooltip carrying a guide URL read from plugin properties. Quick fixes are attached through a
 * ProblemDescriptor that wraps the same element. Every annotation offers to delete the enclosing
 * statement, and System.exit also offers to replace it with a return.
 */
package com.homework.plugin.annotator;

import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorBase;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiIfStatement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiLoopStatement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiStatement;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class EngineSyntaxAnnotator implements Annotator {
    /**
     * Read once, when the annotator is constructed, from the plugin properties key "engine.guide";
     * it fills the URL placeholder of every tooltip.
     */
    private final String INFO_URL = ApplicationManager.getApplication()
            .getService(PluginPropertiesService.class)
            .getProperty("engine.guide");
    /**
     * Matched against an element's entire text, and reported only when resolveSystemProblem finds
     * "System." in front of it; "in" is a field, and both "getEnv" and "getenv" are listed.
     */
    private final Set<String> FORBIDDEN_SYSTEM_METHODS = new HashSet<>(Arrays.asList("getProperty",
            "exit", "in", "setIn", "setSecurityManager", "getSecurityManager", "lineSeparator", "clearProperty",
            "console", "gc", "getEnv", "getProperties", "identityHashCode", "inheritedChannel", "load",
            "loadLibrary", "mapLibraryName", "nanoTime", "runFinalization", "setProperty", "setProperties",
            "getLogger", "getenv"));

    /**
     * Called by the platform once per PSI element of the file, so the checks below look at one
     * element at a time.
     */
    @Override
    public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder annotationHolder) {
        //if something else except java
        if (!(psiElement.getContainingFile() instanceof PsiJavaFile)) {
            // Non-Java files, and Java files outside the game package, get no annotations at all.
            return;
        }
        //имя пакета должно содержать "game"
        if (!((PsiJavaFile) psiElement.getContainingFile()).getPackageName().contains("game")) {
            return;
        }

        //block all system methods and fields
        for (String method : FORBIDDEN_SYSTEM_METHODS) {
            // The set holds distinct names and textMatches compares the whole text, so at most one
            // name matches an element and it is checked at most once.
            if (psiElement.textMatches(method)) resolveSystemProblem(psiElement, annotationHolder);
        }

        //block all files-connected issues
        if (psiElement.textMatches("File") || psiElement.textMatches("Files") ||
                psiElement.textMatches("Path") || psiElement.textMatches("Paths"))
            resolveFilesProblem(psiElement, annotationHolder);
    }

    /**
     * No qualifier is checked here, so any element whose text is exactly one of the four names is
     * flagged, whether it is a type use, an import or an identifier.
     */
    private void resolveFilesProblem(PsiElement psiElement, AnnotationHolder annotationHolder) {
        // The descriptor only carries the element to the quick fix, which reads it back through
        // getPsiElement.
        ProblemDescriptor problemDescriptor = new ProblemDescriptorBase(
                psiElement, psiElement, "File usage issue", null,
                ProblemHighlightType.ERROR, false, null, true, true);

        LocalizationService localizer = ApplicationManager.getApplication()
                .getService(LocalizationService.class);
        String HIGHLIGHT_ERROR_FILE = localizer.getString("annotator.error.file");
        String HIGHLIGHT_ERROR_FILE_LINK = localizer.getString("annotator.error.file.link");

        // The link string is a format with one argument, INFO_URL.
        annotationHolder.newAnnotation(HighlightSeverity.ERROR, HIGHLIGHT_ERROR_FILE)
                .tooltip(String.format(HIGHLIGHT_ERROR_FILE_LINK, INFO_URL))
                .newLocalQuickFix(new DeleteSystemQuickFix(), problemDescriptor).registerFix().create();
    }

    /**
     * Walks back over visible leaves, skipping whitespace, and needs "." and then "System". For
     * System.exit(0) the leaves before "exit" are "." and "System", so it is flagged. For
     * runtime.exit(0) the second leaf is "runtime", and for foo().exit() it is ")", so neither is
     * flagged.
     */
    private void resolveSystemProblem(@NotNull PsiElement psiElement, @NotNull AnnotationHolder annotationHolder) {
        PsiElement firstPreviousSibling = PsiTreeUtil.prevVisibleLeaf(psiElement);
        if (firstPreviousSibling == null || !firstPreviousSibling.textMatches(".")) return;

        PsiElement secondPreviousSibling = PsiTreeUtil.prevVisibleLeaf(firstPreviousSibling);
        if (secondPreviousSibling == null || !secondPreviousSibling.textMatches("System")) return;

        ProblemDescriptor problemDescriptor = new ProblemDescriptorBase(
                psiElement, psiElement, "System usage issue", null,
                ProblemHighlightType.ERROR, false, null, true, true);

        LocalizationService localizer = ApplicationManager.getApplication()
                .getService(LocalizationService.class);
        String HIGHLIGHT_ERROR_SYSTEM = localizer.getString("annotator.error.system");
        String HIGHLIGHT_ERROR_SYSTEM_LINK = localizer.getString("annotator.error.system.link");

        //TODO: exit может быть не вначале стейтмента
        if (psiElement.textMatches("exit")) {
            // The message format gets the member name; the tooltip format gets the name and then
            // the URL.
            annotationHolder.newAnnotation(HighlightSeverity.ERROR, String.format(HIGHLIGHT_ERROR_SYSTEM,
                            psiElement.getText()))
                    .tooltip(String.format(HIGHLIGHT_ERROR_SYSTEM_LINK, psiElement.getText(), INFO_URL))
                    .newLocalQuickFix(new DeleteSystemQuickFix(), problemDescriptor).registerFix()
                    .newLocalQuickFix(new ReturnSystemQuickFix(), problemDescriptor).registerFix().create();

        } else {
            annotationHolder.newAnnotation(HighlightSeverity.ERROR, String.format(HIGHLIGHT_ERROR_SYSTEM,
                            psiElement.getText()))
                    .tooltip(String.format(HIGHLIGHT_ERROR_SYSTEM_LINK, psiElement.getText(), INFO_URL))
                    .newLocalQuickFix(new DeleteSystemQuickFix(), problemDescriptor).registerFix().create();
        }
    }

    /**
     * Replaces the statement holding the flagged call with a return of a default value for the
     * enclosing method's return type.
     */
    private static class ReturnSystemQuickFix implements LocalQuickFix {

        @Override
        public @NotNull
        @IntentionFamilyName String getFamilyName() {
            // Looked up on every call, so the label follows the current localization.
            return ApplicationManager.getApplication()
                    .getService(LocalizationService.class)
                    .getString("annotator.replace");
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
            PsiElement element = problemDescriptor.getPsiElement();
            PsiElement parent = element.getParent();
            //walk up to the enclosing method
            while (!element.getNode().getElementType().toString().equals("METHOD") && parent != null) {
                element = parent;
                parent = element.getParent();
            }
            if (element instanceof PsiMethod method) {
                PsiElementFactory elementFactory = PsiElementFactory.getInstance(project);
                String statement = "";
                PsiType type = method.getReturnType();
                // Boolean gives false, integral types give 0, float and double give 0.0, and any
                // type not listed here gives null. For example, in a double method System.exit(1);
                // becomes return 0.0;.
                if (PsiTypes.voidType().equals(type)) {
                    // No leading space, so the text is "return;" rather than "return ;".
                    statement = ";";
                } else if (PsiTypes.booleanType().equals(type)) {
                    statement = " false;";
                } else if (PsiTypes.byteType().equals(type) || PsiTypes.shortType().equals(type) ||
                        PsiTypes.intType().equals(type) || PsiTypes.longType().equals(type)) {
                    statement = " 0;";
                } else if (PsiTypes.floatType().equals(type) || PsiTypes.doubleType().equals(type)) {
                    statement = " 0.0;";
                } else statement = " null;";

                PsiElement problemElement = problemDescriptor.getPsiElement();
                // No context element is passed, so the text is parsed as a standalone statement.
                PsiElement newStatement = elementFactory.createStatementFromText("return" + statement, null);
                PsiStatement parentStatement =
                        PsiTreeUtil.getParentOfType(problemElement, PsiStatement.class);
                // The whole statement is replaced so no call fragment remains. The bare element is
                // replaced only when no statement encloses it.
                if (parentStatement != null) {
                    parentStatement.replace(newStatement);
                } else
                    problemElement.replace(newStatement);
            }
        }
    }

    /**
     * Shared by System and File annotations.
     */
    private static class DeleteSystemQuickFix implements LocalQuickFix {
        @Override
        public @NotNull
        @IntentionFamilyName String getFamilyName() {
            // Same lookup pattern as the replace fix, under the key "annotator.delete".
            return ApplicationManager.getApplication()
                    .getService(LocalizationService.class)
                    .getString("annotator.delete");
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
            // Deletes the whole enclosing statement, not just the call, so that no dangling
            // expression is left; the element itself is deleted when no statement encloses
            // it or when the enclosing statement is an if or a loop.
            PsiElement problemElement = problemDescriptor.getPsiElement();
            // For if (System.nanoTime() > 0) { ... } the enclosing statement is the if, so only
            // the flagged element is deleted and the if and its body stay.
            PsiStatement parentStatement =
                    PsiTreeUtil.getParentOfType(problemElement, PsiStatement.class);
            if (parentStatement != null && !(parentStatement instanceof PsiIfStatement)
                    && !(parentStatement instanceof PsiLoopStatement)) {
                parentStatement.delete();
            } else problemElement.delete();
        }
    }
}
