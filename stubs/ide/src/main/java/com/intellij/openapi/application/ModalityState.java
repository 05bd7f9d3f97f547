// Stand-in for the IDE's ModalityState: a marker passed with EDT requests; the stand-in has one state.
package com.intellij.openapi.application;

public final class ModalityState {
    public static final ModalityState NON_MODAL = new ModalityState();

    private ModalityState() {
    }

    public static ModalityState defaultModalityState() {
        return NON_MODAL;
    }
}
