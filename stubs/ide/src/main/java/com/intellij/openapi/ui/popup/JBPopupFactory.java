// Stand-in for the IDE's JBPopupFactory: builds popups that are undecorated windows around a component.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public class JBPopupFactory {

    private static final JBPopupFactory INSTANCE = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferredFocusedComponent) {
        return new ComponentPopupBuilder(content, preferredFocusedComponent);
    }
}
