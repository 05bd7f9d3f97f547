// Stand-in for the IDE's JBPopupListener: told before a popup is shown.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {

    default void beforeShown(LightweightWindowEvent event) {
    }
}
