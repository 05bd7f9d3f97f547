// Stand-in for the IDE's PsiMethodUtil: finds a class's main method.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;

import java.util.Set;

public final class PsiMethodUtil {
    /**
     * Both short and qualified spellings are listed because this stub's types keep their source
     * text, while the IDE compares the resolved type.
     */
    private static final Set<String> MAIN_PARAMETER_TYPES =
            Set.of("String[]", "String...", "java.lang.String[]", "java.lang.String...");

    private PsiMethodUtil() {
    }

    /**
     * The class's {@code public static void main(String[])}, or null.
     */
    public static PsiMethod findMainMethod(PsiClass aClass) {
        for (PsiMethod method : aClass.getMethods()) {
            PsiType[] parameterTypes = method.getParameterTypes();
            if (method.getName().equals("main")
                    && method.hasModifierProperty("public")
                    && method.hasModifierProperty("static")
                    && PsiTypes.voidType().equals(method.getReturnType())
                    && parameterTypes.length == 1
                    && MAIN_PARAMETER_TYPES.contains(parameterTypes[0].getCanonicalText())) {
                return method;
            }
        }
        return null;
    }
}
