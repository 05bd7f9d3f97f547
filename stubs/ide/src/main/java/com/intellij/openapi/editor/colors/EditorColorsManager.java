// Stand-in for the IDE's EditorColorsManager: the editor colour scheme in use.
package com.intellij.openapi.editor.colors;

/**
 * The editor colour scheme in use: one plain scheme.
 */
public class EditorColorsManager {
    private static final EditorColorsManager INSTANCE = new EditorColorsManager();
    /**
     * One fixed scheme, unlike the IDE's user-chosen one.
     */
    private final EditorColorsScheme globalScheme = new EditorColorsScheme("Default");

    protected EditorColorsManager() {
    }

    public static EditorColorsManager getInstance() {
        return INSTANCE;
    }

    public EditorColorsScheme getGlobalScheme() {
        return globalScheme;
    }
}
