// Stand-in for the IDE's JBScrollPane: a plain Swing scroll pane.
package com.intellij.ui.components;

import javax.swing.JScrollPane;
import java.awt.Component;

public class JBScrollPane extends JScrollPane {

    public JBScrollPane() {
    }

    public JBScrollPane(Component view) {
        super(view);
    }
}
