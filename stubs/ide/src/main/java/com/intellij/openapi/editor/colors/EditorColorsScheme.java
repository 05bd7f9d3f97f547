// Stand-in for the IDE's EditorColorsScheme: a named editor colour scheme.
package com.intellij.openapi.editor.colors;

/**
 * A named editor colour scheme.
 */
public class EditorColorsScheme {
    /**
     * Only a name; the IDE's scheme also holds colours and fonts.
     */
    private final String name;

    public EditorColorsScheme(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
