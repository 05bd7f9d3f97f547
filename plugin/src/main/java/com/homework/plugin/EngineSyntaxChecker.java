/*
 * Marks two kinds of use as editor errors in Java files whose package name contains game: calls on
 * System members from a fixed list, and any use of File, Files, Path or Paths. annotate receives
 * one PSI element at a time and matches the element's whole text against these names. A match goes
 * to a resolve method, which builds the annotation with its message, tooltip and quick fixes.
 * Message texts and the details link come from the shared messages configuration. Each fix gets
 * the flagged element back from its problem descriptor and either deletes the enclosing statement
 * or, for exit, replaces it with a return of a default value.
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
     * Read when the checker is created and placed into every tooltip.
     */
    private final String INFO_URL = Configuration.getMessages().getString("syntax.check.details.link");
    /**
     * A name here counts only after resolveSystemProblem confirms it is written as System.<name>.
     */
    private final Set<String> FORBIDDEN_SYSTEM_METHODS = new HashSet<>(Arrays.asList (
            "getProperty",
            "exit",
            "in",
            "setIn",
            "setSecurityManager",
            "getSecurityManager",
            "lineSeparator",
            "clearProperty",
            "console",
            "gc",
            "getEnv",
            "getProperties",
            "identityHashCode",
            "inheritedChannel",
            "load",
            "loadLibrary",
            "mapLibraryName",
            "nanoTime",
            "runFinalization",
            "setProperty",
            "setProperties",
            "getLogger",
            "getenv"
    ));

    public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder annotationHolder) {
        if (!(psiElement.getContainingFile() instanceof PsiJavaFile)) {
            return;
        }
        // This is a substring test, so com.mygame.level passes as well as game.
        if (!((PsiJavaFile) psiElement.getContainingFile()).getPackageName().contains("game")) {
            return;
        }
        // Each element reaching here is tested against every name; the leaf exit in System.exit(0)
        // matches, while the longer reference text System.exit does not.
        for (String forbidden_system_method : FORBIDDEN_SYSTEM_METHODS) {
            if (psiElement.textMatches(forbidden_system_method)) {
                resolveSystemProblem(psiElement, annotationHolder);
            }
        }
        // There is no qualifier or context check here: any element whose whole text is one of
        // these four names is flagged, including in imports and declarations.
        if (psiElement.textMatches("File") || psiElement.textMatches("Files") || psiElement.textMatches("Path") || psiElement.textMatches("Paths")) {
            resolveFilesProblem(psiElement, annotationHolder);
        }
    }

    private void resolveFilesProblem(PsiElement psiElement, AnnotationHolder annotationHolder) {
        // The descriptor covers just the flagged element as both start and end, and the quick fix
        // later reads it through getPsiElement to find where to edit.
        ProblemDescriptor problemDescriptor = new ProblemDescriptorBase(
                psiElement,
                psiElement,
                "File usage issue",
                null,
                ProblemHighlightType.ERROR,
                false,
                null,
                true,
                true
        );
        annotationHolder.newAnnotation(HighlightSeverity.ERROR, Configuration.getMessages()
                .getString("syntax.check.highlight.error.file"))
                .tooltip(String.format(Configuration.getMessages().getString("syntax.check.highlight.error.file.link"), INFO_URL))
                .newLocalQuickFix(new DeleteSystemQuickFix(), problemDescriptor)
                .registerFix()
                .create();
    }

    private void resolveSystemProblem(@NotNull PsiElement psiElement, @NotNull AnnotationHolder annotationHolder) {
        // Walks back over visible leaves, skipping whitespace. The element must be preceded by a
        // dot and, before that, by the text System; otherwise nothing is reported.
        PsiElement firstPreviousSibling = PsiTreeUtil.prevVisibleLeaf(psiElement);
        if(firstPreviousSibling == null || !firstPreviousSibling.textMatches(".")) {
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
                false,
                null,
                true,
                true
        );
        // Only exit is offered the return fix alongside delete; both branches otherwise format the
        // same message and tooltip with the element text, such as exit.
        final boolean needPrecedingReturn = psiElement.textMatches("exit");
        if (needPrecedingReturn) {
            annotationHolder.newAnnotation(HighlightSeverity.ERROR, String.format(Configuration.getMessages().getString("syntax.check.highlight.error.system"), psiElement.getText()))
                    .tooltip(String.format(Configuration.getMessages().getString("syntax.check.highlight.error.system.link"), psiElement.getText(), INFO_URL))
                    .newLocalQuickFix(new DeleteSystemQuickFix(), problemDescriptor)
                    .registerFix()
                    .newLocalQuickFix(new ReturnSystemQuickFix(), problemDescriptor)
                    .registerFix()
                    .create();
        } else {
            annotationHolder.newAnnotation(HighlightSeverity.ERROR, String.format(Configuration.getMessages().getString("syntax.check.highlight.error.system"), psiElement.getText()))
                    .tooltip(String.format(Configuration.getMessages().getString("syntax.check.highlight.error.system.link"), psiElement.getText(), INFO_URL))
                    .newLocalQuickFix(new DeleteSystemQuickFix(), problemDescriptor)
                    .registerFix()
                    .create();
        }
    }

    /**
     * Removes the whole statement that holds the flagged element, for example all of System.gc();
     * or a local File f = new File(x);. When no statement encloses the element, as in a field
     * declaration, only the element itself is deleted.
     */
    private static class DeleteSystemQuickFix implements LocalQuickFix {

        @Override
        public @NotNull @IntentionFamilyName String getFamilyName() {
            return Configuration.getMessages().getString("syntax.check.highlight.delete.statement");
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
            PsiElement currentElement = problemDescriptor.getPsiElement();
            PsiStatement parent;
            if ((parent = (PsiStatement) PsiTreeUtil.getParentOfType(currentElement, PsiStatement.class)) != null) {
                parent.delete();
            } else {
                currentElement.delete();
            }
        }
    }

    /**
     * Replaces the statement holding an exit call with a return whose value suits the enclosing
     * method's declared return type.
     */
    private static class ReturnSystemQuickFix implements LocalQuickFix {

        @Override
        public @NotNull @IntentionFamilyName String getFamilyName() {
            return Configuration.getMessages().getString("syntax.check.highlight.replace.return");
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
            PsiElement currentElement = problemDescriptor.getPsiElement();
            PsiElement parent = currentElement.getParent();
            // Climbs parents until it reaches an element of type METHOD or the file root. If no
            // method encloses the call, the loop ends on something that is not a PsiMethod and the
            // fix does nothing.
            while (!currentElement.getNode().getElementType().toString().equals("METHOD") && parent != null) {
                currentElement = parent;
                parent = currentElement.getParent();
            }
            if (currentElement instanceof PsiMethod) {
                PsiElementFactory psiElementFactory = PsiElementFactory.getInstance(project);
                String suffix = "";
                PsiMethod method = (PsiMethod) currentElement;
                PsiType returnType = method.getReturnType();
                // Void gives return;, boolean gives return false;, the integer types give return
                // 0;, float and double give return 0.0;, and any other type gives return null;.
                // For example, System.exit(1); inside an int method becomes return 0;.
                if (PsiType.VOID.equals(returnType)) {
                    suffix = ";";
                } else if (PsiType.BOOLEAN.equals(returnType)) {
                    suffix = " false;";
                } else if (PsiType.BYTE.equals(returnType) || PsiType.SHORT.equals(returnType) || PsiType.INT.equals(returnType) || PsiType.LONG.equals(returnType)) {
                    suffix = " 0;";
                } else if (PsiType.FLOAT.equals(returnType) || PsiType.DOUBLE.equals(returnType)) {
                    suffix = " 0.0;";
                } else {
                    suffix = " null;";
                }
                PsiElement fixElement = problemDescriptor.getPsiElement();
                PsiElement returnStatement = psiElementFactory.createStatementFromText("return" + suffix, null);
                PsiStatement statement;
                // Replacing the enclosing statement rather than the bare name removes the call's
                // arguments and semicolon as well.
                if ((statement = (PsiStatement) PsiTreeUtil.getParentOfType(fixElement, PsiStatement.class)) != null) {
                    statement.replace(returnStatement);
                } else {
                    fixElement.replace(returnStatement);
                }
            }
        }
    }

}
