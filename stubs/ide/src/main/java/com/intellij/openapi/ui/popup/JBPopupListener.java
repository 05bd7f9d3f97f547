// Stand-in for the IDE's JBPopupListener: told before a popup is shown and after it is closed.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {

    default void beforeShown(LightweightWindowEvent event) {
    }

    default void onClosed(LightweightWindowEvent event) {
    }
}
