// Stand-in for the IDE's ReadAction: the stand-in has no read lock, so the action just runs.
package com.intellij.openapi.application;

import com.intellij.util.ThrowableRunnable;

public final class ReadAction {
    private ReadAction() {
    }

    public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
        action.run();
    }
}
