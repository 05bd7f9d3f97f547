// Stand-in for the IDE's Key: a named, typed key for user data.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

/**
 * Typed key for values kept in a {@link UserDataHolder}.
 */
public class Key<T> {
    private final String name;

    public Key(@NotNull String name) {
        this.name = name;
    }

    public static <T> Key<T> create(@NotNull String name) {
        return new Key<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
