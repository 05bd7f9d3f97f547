// Stand-in for the IDE's ModuleRootModificationUtil: one-step changes of a module's settings.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

/**
 * One-step changes of a module's settings.
 */
public final class ModuleRootModificationUtil {
    private ModuleRootModificationUtil() {
    }

    /** The module uses the project's SDK. */
    public static void setSdkInherited(@NotNull Module module) {
        module.setSdkInherited(true);
    }
}
