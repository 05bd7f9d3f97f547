// Stand-in for the IDE's PsiClassUtil: tells whether a class can be run.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;

public final class PsiClassUtil {
    private PsiClassUtil() {
    }

    /**
     * A concrete class (public when asked), top-level or static nested, with a main method.
     */
    public static boolean isRunnableClass(PsiClass aClass, boolean mustBePublic) {
        if (aClass.isInterface() || aClass.hasModifierProperty("abstract")) {
            return false;
        }
        if (mustBePublic && !aClass.hasModifierProperty("public")) {
            return false;
        }
        if (aClass.getContainingClass() != null && !aClass.hasModifierProperty("static")) {
            return false;
        }
        return PsiMethodUtil.findMainMethod(aClass) != null;
    }
}
