// Stand-in for the IDE's UserDataHolder: something that keeps values by typed key.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps values by {@link Key}.
 */
public interface UserDataHolder {
    @Nullable
    <T> T getUserData(@NotNull Key<T> key);

    <T> void putUserData(@NotNull Key<T> key, @Nullable T value);
}
