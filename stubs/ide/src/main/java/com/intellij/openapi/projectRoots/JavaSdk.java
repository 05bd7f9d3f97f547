// Stand-in for the IDE's JavaSdk: makes Java SDK entries for JDK folders.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;

/**
 * The Java SDK type: makes SDK entries for JDK folders.
 */
public class JavaSdk {
    public static final String TYPE_NAME = "JavaSDK";
    private static final JavaSdk INSTANCE = new JavaSdk();

    protected JavaSdk() {
    }

    public static JavaSdk getInstance() {
        return INSTANCE;
    }

    /** A new (not yet registered) SDK for the JDK in {@code home}; its version is read from the folder. */
    @NotNull
    public Sdk createJdk(@NotNull String name, @NotNull String home, boolean isJre) {
        JdkVersionDetector.JdkVersionInfo info = JdkVersionDetector.detectJdkVersionInfo(home);
        // Adds no roots, unlike the IDE's JavaSdk.
        return new Sdk(name, home, info == null ? null : info.displayVersionString(), TYPE_NAME);
    }
}
