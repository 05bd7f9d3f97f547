// Stand-in for the IDE's PsiUtil: the Java side of PsiUtilCore.
package com.intellij.psi.util;

public final class PsiUtil extends PsiUtilCore {
    private PsiUtil() {
    }
}
