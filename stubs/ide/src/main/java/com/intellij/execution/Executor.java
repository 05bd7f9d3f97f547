// Stand-in for the IDE's Executor: how a configuration is started (run or debug).
package com.intellij.execution;

public abstract class Executor {
    public abstract String getId();

    @Override
    public String toString() {
        return getId();
    }
}
