// Stand-in for the IDE's OpenProjectTask: options of a project open (a new frame is always used).
package com.intellij.ide.impl;

public final class OpenProjectTask {

    private OpenProjectTask(boolean forceOpenInNewFrame) {
    }

    public static OpenProjectTask build() {
        return new OpenProjectTask(false);
    }

    public OpenProjectTask withForceOpenInNewFrame(boolean forceOpenInNewFrame) {
        return new OpenProjectTask(forceOpenInNewFrame);
    }
}
