// Stand-in for the IDE's Comparing: null-safe equality.
package com.intellij.openapi.util;

import java.util.Objects;

/**
 * Null-safe comparisons.
 */
public final class Comparing {
    private Comparing() {
    }

    public static <T> boolean equal(T first, T second) {
        // Arrays compare by identity here; the IDE compares Object arrays by their elements.
        return Objects.equals(first, second);
    }
}
