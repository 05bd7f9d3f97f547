// Stand-in for the IDE's SdkVersionUtil: the version of the JDK in a folder.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.JdkVersionDetector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The version of the JDK in a folder.
 */
public final class SdkVersionUtil {
    private SdkVersionUtil() {
    }

    /** Null when the folder holds no JDK whose version can be read. */
    @Nullable
    public static JdkVersionDetector.JdkVersionInfo getJdkVersionInfo(@NotNull String homePath) {
        return JdkVersionDetector.detectJdkVersionInfo(homePath);
    }
}
