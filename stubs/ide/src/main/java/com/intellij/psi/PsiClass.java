// Stand-in for the IDE's PsiClass: a class, interface, enum or record declared in a Java file.
package com.intellij.psi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PsiClass extends PsiElement {
    final String name;
    final String keyword;
    final Set<String> modifiers;

    PsiClass(String name, String keyword, Set<String> modifiers) {
        super("CLASS");
        this.name = name;
        this.keyword = keyword;
        this.modifiers = modifiers;
    }

    public String getName() {
        return name;
    }

    /**
     * Package, enclosing classes and name, dot-separated.
     */
    public String getQualifiedName() {
        StringBuilder result = new StringBuilder(name);
        // Local classes get a dotted name here; IntelliJ returns null for them.
        for (PsiElement p = parent; p != null && !(p instanceof PsiFile); p = p.parent) {
            if (p instanceof PsiClass enclosing) {
                result.insert(0, enclosing.name + ".");
            }
        }
        if (file instanceof PsiJavaFile javaFile && !javaFile.getPackageName().isEmpty()) {
            result.insert(0, javaFile.getPackageName() + ".");
        }
        return result.toString();
    }

    public PsiMethod[] getMethods() {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiElement child : children) {
            if (child instanceof PsiMethod method) {
                result.add(method);
            }
        }
        return result.toArray(new PsiMethod[0]);
    }

    public boolean isInterface() {
        return keyword.equals("interface") || keyword.equals("@interface");
    }

    public boolean hasModifierProperty(String modifier) {
        // Only written modifiers count; IntelliJ also reports implicit ones, like static on a
        // nested enum.
        return modifiers.contains(modifier);
    }

    public PsiClass getContainingClass() {
        for (PsiElement p = parent; p != null && !(p instanceof PsiFile); p = p.parent) {
            if (p instanceof PsiClass enclosing) {
                return enclosing;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "PsiClass:" + name;
    }
}
