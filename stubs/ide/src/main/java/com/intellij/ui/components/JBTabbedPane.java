// Stand-in for the IDE's JBTabbedPane: a plain Swing tabbed pane.
package com.intellij.ui.components;

import javax.swing.JTabbedPane;

public class JBTabbedPane extends JTabbedPane {
}
