// Stand-in for the IDE's ModuleWithNameAlreadyExists: a module of that name is already in the project.
package com.intellij.openapi.module;

/**
 * A module of that name is already in the project.
 */
public class ModuleWithNameAlreadyExists extends Exception {
    public ModuleWithNameAlreadyExists(String message) {
        super(message);
    }
}
