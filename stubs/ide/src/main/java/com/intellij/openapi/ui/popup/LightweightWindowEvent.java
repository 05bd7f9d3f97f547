// Stand-in for the IDE's LightweightWindowEvent: names the popup a listener is told about.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {

    private JBPopup popup;

    /**
     * Always null in this stub, unlike the IDE.
     */
    public JBPopup asPopup() {
        return popup;
    }
}
