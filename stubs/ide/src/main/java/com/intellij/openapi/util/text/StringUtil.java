// Stand-in for the IDE's StringUtil: small string checks.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.Nullable;

/**
 * Small string checks.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(@Nullable String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable String s) {
        return !isEmpty(s);
    }

    public static boolean isEmptyOrSpaces(@Nullable String s) {
        return s == null || s.trim().isEmpty();
    }

    /** True if the text is one Java identifier (letters, digits, '_' or '$', not starting with a digit). */
    public static boolean isJavaIdentifier(@Nullable String text) {
        if (text == null || text.isEmpty() || !Character.isJavaIdentifierStart(text.charAt(0))) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            if (!Character.isJavaIdentifierPart(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
