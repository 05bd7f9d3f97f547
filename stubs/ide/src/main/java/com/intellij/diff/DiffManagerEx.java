// Stand-in for the IDE's DiffManagerEx: the same diff window as DiffManager.
package com.intellij.diff;

public class DiffManagerEx extends DiffManager {
    private static final DiffManagerEx INSTANCE = new DiffManagerEx();

    public static DiffManagerEx getInstance() {
        return INSTANCE;
    }
}
