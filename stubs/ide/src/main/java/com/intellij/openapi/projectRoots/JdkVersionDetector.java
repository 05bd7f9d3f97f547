// Stand-in for the IDE's JdkVersionDetector: reads a JDK's version from its "release" file.
package com.intellij.openapi.projectRoots;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the version of the JDK in a folder from the JAVA_VERSION line of its "release" file.
 */
public final class JdkVersionDetector {
    private JdkVersionDetector() {
    }

    /** The JDK's version, or null when the folder has no readable "release" file. */
    @Nullable
    public static JdkVersionInfo detectJdkVersionInfo(@NotNull String homePath) {
        Path release = Path.of(homePath, "release");
        if (!Files.isRegularFile(release)) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(release)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        String value = properties.getProperty("JAVA_VERSION");
        if (value == null) {
            return null;
        }
        String text = value.replace("\"", "").trim();
        JavaVersion version = JavaVersion.parse(text);
        return version == null ? null : new JdkVersionInfo(version, text);
    }

    /** A JDK's version. */
    public static final class JdkVersionInfo {
        public final JavaVersion version;
        private final String text;

        public JdkVersionInfo(@NotNull JavaVersion version, @NotNull String text) {
            this.version = version;
            this.text = text;
        }

        /** E.g. "java version \"25.0.1\"". */
        public String displayVersionString() {
            return "java version \"" + text + "\"";
        }
    }

    /** A Java feature version: "1.8.0_392" is 8, "25.0.1" is 25. */
    public static final class JavaVersion {
        public final int feature;

        public JavaVersion(int feature) {
            this.feature = feature;
        }

        @Nullable
        public static JavaVersion parse(@NotNull String text) {
            String[] parts = text.split("[._\\-+]");
            try {
                int first = Integer.parseInt(parts[0]);
                return new JavaVersion(first == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : first);
            } catch (NumberFormatException e) {
                // Null on a bad number, whereas the IDE's JavaVersion.parse throws
                // IllegalArgumentException and only tryParse gives null.
                return null;
            }
        }

        public boolean isAtLeast(int feature) {
            return this.feature >= feature;
        }

        @Override
        public String toString() {
            return String.valueOf(feature);
        }
    }
}
