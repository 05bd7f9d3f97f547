// Stand-in for the IDE's SystemInfo: operating system and Java runtime facts from system properties.
package com.intellij.openapi.util;

import java.util.Locale;

/**
 * Facts about the running system, read from the JVM's system properties.
 */
public final class SystemInfo {
    public static final String OS_NAME = System.getProperty("os.name", "");
    public static final String OS_VERSION = System.getProperty("os.version", "");
    public static final String OS_ARCH = System.getProperty("os.arch", "");
    public static final String JAVA_RUNTIME_VERSION = System.getProperty("java.runtime.version", "");

    private static final String OS = OS_NAME.toLowerCase(Locale.ROOT);
    public static final boolean isWindows = OS.startsWith("windows");
    public static final boolean isMac = OS.startsWith("mac");
    public static final boolean isLinux = OS.startsWith("linux");
    public static final boolean is64Bit = OS_ARCH.contains("64");

    private SystemInfo() {
    }
}
