// Stand-in for the IDE's SdkModificator: changes to an SDK that take effect on commitChanges.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A working copy of an SDK's settings; {@link #commitChanges()} writes it back.
 */
public class SdkModificator {
    private final Sdk sdk;
    private String name;
    private String homePath;
    private String versionString;
    private final Map<OrderRootType, List<VirtualFile>> roots;

    SdkModificator(@NotNull Sdk sdk) {
        this.sdk = sdk;
        this.name = sdk.getName();
        this.homePath = sdk.getHomePath();
        this.versionString = sdk.getVersionString();
        this.roots = sdk.copyRoots();
    }

    public String getName() {
        return name;
    }

    public String getHomePath() {
        return homePath;
    }

    public String getVersionString() {
        return versionString;
    }

    public void setVersionString(@Nullable String versionString) {
        this.versionString = versionString;
    }

    public void addRoot(@NotNull VirtualFile root, @NotNull OrderRootType rootType) {
        List<VirtualFile> list = roots.computeIfAbsent(rootType, type -> new ArrayList<>());
        if (!list.contains(root)) {
            list.add(root);
        }
    }

    Map<OrderRootType, List<VirtualFile>> roots() {
        return roots;
    }

    public void commitChanges() {
        // Applies at once with no write-action check, unlike the IDE, which requires commitChanges
        // to run in a write action.
        sdk.apply(this);
    }
}
