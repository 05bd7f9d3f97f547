// Stand-in for the IDE's RunProfileWithCompileBeforeLaunchOption: marks a profile built before it runs.
package com.intellij.execution.configurations;

public interface RunProfileWithCompileBeforeLaunchOption extends RunProfile {
}
