// Stand-in for the IDE's PsiMethod: a method of a class with its modifiers, return and parameter types.
package com.intellij.psi;

import java.util.List;
import java.util.Set;

public class PsiMethod extends PsiElement {
    final String name;
    final String returnTypeText;
    final Set<String> modifiers;
    final List<String> parameterTypeTexts;

    PsiMethod(String name, String returnTypeText, Set<String> modifiers, List<String> parameterTypeTexts) {
        super("METHOD");
        this.name = name;
        this.returnTypeText = returnTypeText;
        this.modifiers = modifiers;
        this.parameterTypeTexts = parameterTypeTexts;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for a constructor.
     */
    public PsiType getReturnType() {
        return returnTypeText == null ? null : PsiType.fromText(returnTypeText);
    }

    public PsiType[] getParameterTypes() {
        return parameterTypeTexts.stream().map(PsiType::fromText).toArray(PsiType[]::new);
    }

    public boolean hasModifierProperty(String modifier) {
        // Only the modifiers written in the source count here, while the IDE's check also counts
        // implied ones, such as public on interface methods.
        return modifiers.contains(modifier);
    }

    @Override
    public String toString() {
        return "PsiMethod:" + name;
    }
}
