// Stand-in for the IDE's PsiTypes: the primitive types.
package com.intellij.psi;

public final class PsiTypes {
    private PsiTypes() {
    }

    public static PsiType voidType() {
        return PsiType.VOID;
    }

    public static PsiType booleanType() {
        return PsiType.BOOLEAN;
    }

    public static PsiType byteType() {
        return PsiType.BYTE;
    }

    public static PsiType shortType() {
        return PsiType.SHORT;
    }

    public static PsiType intType() {
        return PsiType.INT;
    }

    public static PsiType longType() {
        return PsiType.LONG;
    }

    public static PsiType floatType() {
        return PsiType.FLOAT;
    }

    public static PsiType doubleType() {
        // Unlike the IDE's PsiTypes, this stub has no charType, even though PsiType.CHAR exists.
        return PsiType.DOUBLE;
    }
}
