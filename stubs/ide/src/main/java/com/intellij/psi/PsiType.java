// Stand-in for the IDE's PsiType: a Java type known by its text; primitives are shared constants.
package com.intellij.psi;

import java.util.Objects;

public class PsiType {
    public static final PsiType VOID = new PsiType("void");
    public static final PsiType BOOLEAN = new PsiType("boolean");
    public static final PsiType BYTE = new PsiType("byte");
    public static final PsiType SHORT = new PsiType("short");
    public static final PsiType INT = new PsiType("int");
    public static final PsiType LONG = new PsiType("long");
    public static final PsiType FLOAT = new PsiType("float");
    public static final PsiType DOUBLE = new PsiType("double");
    public static final PsiType CHAR = new PsiType("char");

    private final String canonicalText;

    PsiType(String canonicalText) {
        this.canonicalText = canonicalText;
    }

    static PsiType fromText(String text) {
        for (PsiType primitive : new PsiType[]{VOID, BOOLEAN, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, CHAR}) {
            if (primitive.canonicalText.equals(text)) {
                return primitive;
            }
        }
        // Other types keep their text as written, so "String[]" stays "String[]" here, where the
        // IDE gives the fully qualified "java.lang.String[]".
        return new PsiType(text);
    }

    public String getCanonicalText() {
        return canonicalText;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiType other && other.canonicalText.equals(canonicalText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(canonicalText);
    }

    @Override
    public String toString() {
        return "PsiType:" + canonicalText;
    }
}
