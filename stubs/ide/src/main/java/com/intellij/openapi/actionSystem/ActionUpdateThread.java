// Stand-in for the IDE's ActionUpdateThread: where an action wants update() run (the stand-in runs it on the event thread).
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
    BGT,
    EDT
}
