// Stand-in for the IDE's PsiElementFactory: parses a statement from text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class PsiElementFactory {
    private final Project project;

    private PsiElementFactory(Project project) {
        this.project = project;
    }

    public static PsiElementFactory getInstance(Project project) {
        return new PsiElementFactory(project);
    }

    /**
     * The statement is parsed inside a method of a file that is on no disk.
     */
    public PsiStatement createStatementFromText(String text, PsiElement context) {
        // context is ignored here; the IDE uses it to resolve names in the statement.
        PsiJavaFile holder = new PsiJavaFile(project, null, "_Dummy_.java",
                "class _Dummy_ { void _dummy_() {\n" + text + "\n} }");
        PsiStatement statement = firstStatement(holder);
        if (statement == null) {
            throw new IllegalArgumentException("Not a statement: " + text);
        }
        return statement;
    }

    private static PsiStatement firstStatement(PsiElement element) {
        for (PsiElement child : element.children) {
            if (child instanceof PsiStatement statement) {
                return statement;
            }
            PsiStatement found = firstStatement(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
