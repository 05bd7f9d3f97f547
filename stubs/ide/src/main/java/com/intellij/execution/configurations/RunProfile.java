// Stand-in for the IDE's RunProfile: something that can be run.
package com.intellij.execution.configurations;

public interface RunProfile {
    String getName();
}
