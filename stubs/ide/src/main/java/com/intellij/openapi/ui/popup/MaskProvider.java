// Stand-in for the IDE's MaskProvider: gives the shape a popup window is cut to.
package com.intellij.openapi.ui.popup;

import java.awt.Dimension;
import java.awt.Shape;

public interface MaskProvider {

    Shape getMask(Dimension size);
}
