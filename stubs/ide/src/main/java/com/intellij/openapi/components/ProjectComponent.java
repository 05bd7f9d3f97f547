// Stand-in for the IDE's ProjectComponent: the old per-project component contract (the stand-in creates none).
package com.intellij.openapi.components;

public interface ProjectComponent {
    default void projectOpened() {
    }

    default void projectClosed() {
    }

    default void initComponent() {
    }

    default void disposeComponent() {
    }

    default String getComponentName() {
        return getClass().getName();
    }
}
