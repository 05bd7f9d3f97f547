// Stand-in for the IDE's JBPopup: a popup window showing one component.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.event.InputEvent;

/**
 * Declares only a few of the IDE interface's methods, so code built against this stub can call
 * just these.
 */
public interface JBPopup {

    JComponent getContent();

    void show(RelativePoint point);

    void showUnderneathOf(Component component);

    void showInFocusCenter();

    void showCenteredInCurrentWindow(Project project);

    void setRequestFocus(boolean requestFocus);

    boolean canClose();

    void closeOk(InputEvent e);

    void cancel();
}
