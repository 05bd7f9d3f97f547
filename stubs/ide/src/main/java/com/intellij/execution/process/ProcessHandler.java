// Stand-in for the IDE's ProcessHandler: passes a started process's output on to whoever listens.
package com.intellij.execution.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public abstract class ProcessHandler {
    private final List<Consumer<String>> textListeners = new CopyOnWriteArrayList<>();

    /**
     * Starts passing the output on; output is read only from this call on.
     */
    public abstract void startNotify();

    public void addTextListener(Consumer<String> listener) {
        textListeners.add(listener);
    }

    protected void notifyTextAvailable(String text) {
        for (Consumer<String> listener : textListeners) {
            listener.accept(text);
        }
    }

    /**
     * Empty; the IDE's class notifies termination listeners.
     */
    protected void notifyProcessTerminated() {
    }
}
