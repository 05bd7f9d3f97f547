// Stand-in for the IDE's SimpleColoredComponent: a label that text fragments are appended to.
package com.intellij.ui;

import javax.swing.JLabel;

/**
 * A JLabel here; the IDE's class extends JComponent directly.
 */
public class SimpleColoredComponent extends JLabel {

    public void append(String fragment) {
        setText(getText() == null ? fragment : getText() + fragment);
    }
}
