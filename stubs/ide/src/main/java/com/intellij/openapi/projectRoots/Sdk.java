// Stand-in for the IDE's Sdk: a named JDK (or other SDK) folder with its class roots.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named SDK: its home folder, version text and roots. Changed through {@link #getSdkModificator()}.
 */
public class Sdk {
    private String name;
    private String homePath;
    private String versionString;
    private final Map<OrderRootType, List<VirtualFile>> roots = new LinkedHashMap<>();

    public Sdk(@NotNull String name, @Nullable String homePath, @Nullable String versionString, @NotNull String sdkTypeName) {
        // sdkTypeName is ignored and not stored here, unlike the IDE, whose SDKs keep their type.
        this.name = name;
        this.homePath = homePath;
        this.versionString = versionString;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getHomePath() {
        return homePath;
    }

    @Nullable
    public String getVersionString() {
        return versionString;
    }

    @NotNull
    public synchronized VirtualFile[] getRoots(@NotNull OrderRootType type) {
        return roots.getOrDefault(type, List.of()).toArray(VirtualFile.EMPTY_ARRAY);
    }

    @NotNull
    public SdkModificator getSdkModificator() {
        return new SdkModificator(this);
    }

    synchronized void apply(SdkModificator modificator) {
        name = modificator.getName();
        homePath = modificator.getHomePath();
        versionString = modificator.getVersionString();
        roots.clear();
        for (Map.Entry<OrderRootType, List<VirtualFile>> entry : modificator.roots().entrySet()) {
            roots.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    synchronized Map<OrderRootType, List<VirtualFile>> copyRoots() {
        Map<OrderRootType, List<VirtualFile>> copy = new LinkedHashMap<>();
        for (Map.Entry<OrderRootType, List<VirtualFile>> entry : roots.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    @Override
    public String toString() {
        return name + " (" + homePath + ")";
    }
}
