// Stand-in for the IDE's ToolWindowEx: a tool window whose decorator (its panel in the frame) can be resized.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;

import javax.swing.JComponent;

public interface ToolWindowEx extends ToolWindow {
    /** The panel that holds the tool window in the frame. */
    JComponent getDecorator();

    /** Makes the tool window wider by the given number of pixels (narrower when negative). */
    void stretchWidth(int value);
}
