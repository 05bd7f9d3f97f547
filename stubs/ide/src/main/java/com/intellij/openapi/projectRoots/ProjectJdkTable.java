// Stand-in for the IDE's ProjectJdkTable: the list of SDKs the IDE knows (in memory).
package com.intellij.openapi.projectRoots;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The SDKs the IDE knows, kept in memory. The system property {@code ide.sdks}
 * ("name=path;name2=path2") registers Java SDKs at start.
 */
public class ProjectJdkTable {
    private static final ProjectJdkTable INSTANCE = new ProjectJdkTable();

    private final List<Sdk> sdks = new ArrayList<>();

    protected ProjectJdkTable() {
        String preset = System.getProperty("ide.sdks", "");
        for (String entry : preset.split(";")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                sdks.add(JavaSdk.getInstance().createJdk(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim(), false));
            }
        }
    }

    public static ProjectJdkTable getInstance() {
        return INSTANCE;
    }

    @NotNull
    public synchronized Sdk[] getAllJdks() {
        return sdks.toArray(new Sdk[0]);
    }

    /**
     * The IDE's table asserts write access here; this stub does not.
     */
    public synchronized void addJdk(@NotNull Sdk sdk) {
        if (!sdks.contains(sdk)) {
            sdks.add(sdk);
        }
    }

    public synchronized void removeJdk(@NotNull Sdk sdk) {
        sdks.remove(sdk);
    }
}
