// Stand-in for the IDE's ApplicationInfo: fixed version numbers of the stand-in host.
package com.intellij.openapi.application;

public final class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();
    /**
     * These values are fixed here; the IDE reports its own running build.
     */
    private static final int BASELINE = 241;

    private ApplicationInfo() {
    }

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public String getMajorVersion() {
        return "2024";
    }

    public String getFullVersion() {
        return "2024.1";
    }

    public String getApiVersion() {
        return "IC-" + BASELINE + ".1";
    }

    public Build getBuild() {
        return new Build();
    }

    /** The build number of the host. */
    public static final class Build {
        public int getBaselineVersion() {
            return BASELINE;
        }

        @Override
        public String toString() {
            return BASELINE + ".1";
        }
    }
}
