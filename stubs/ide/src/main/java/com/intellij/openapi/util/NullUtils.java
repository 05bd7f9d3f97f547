// Stand-in for the IDE's NullUtils: null checks.
package com.intellij.openapi.util;

/**
 * Null checks.
 */
public final class NullUtils {
    private NullUtils() {
    }

    public static boolean notNull(Object value) {
        return value != null;
    }
}
