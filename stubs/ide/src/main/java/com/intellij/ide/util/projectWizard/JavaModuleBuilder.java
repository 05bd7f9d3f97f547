// Stand-in for the IDE's JavaModuleBuilder: builds a Java module.
package com.intellij.ide.util.projectWizard;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a Java module.
 */
public class JavaModuleBuilder extends ModuleBuilder {
    @Override
    @NotNull
    public String getModuleTypeId() {
        return "JAVA_MODULE";
    }
}
