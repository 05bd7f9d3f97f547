// Stand-in for the IDE's LightweightWindowEvent: names the popup a listener is told about.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {

    private final JBPopup popup;
    private final boolean ok;

    public LightweightWindowEvent(JBPopup popup, boolean ok) {
        this.popup = popup;
        this.ok = ok;
    }

    public JBPopup asPopup() {
        return popup;
    }

    /** True when the popup was closed with closeOk, false when cancelled. */
    public boolean isOk() {
        return ok;
    }
}
