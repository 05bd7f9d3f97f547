// Stand-in for the IDE's ExecutionException: a run could not be started.
package com.intellij.execution;

public class ExecutionException extends Exception {
}
