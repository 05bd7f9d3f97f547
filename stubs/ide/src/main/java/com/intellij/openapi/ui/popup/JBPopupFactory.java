// Stand-in for the IDE's JBPopupFactory: builds popups that are undecorated windows around a component.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;
import java.util.List;

public class JBPopupFactory {

    private static final JBPopupFactory INSTANCE = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferredFocusedComponent) {
        return new ComponentPopupBuilder(content, preferredFocusedComponent);
    }

    /** Test hook: the popups shown and not yet closed, oldest first. */
    public static List<JBPopup> getOpenPopups() {
        return WindowPopup.getOpenPopups();
    }
}
