// Stand-in for the IDE's PythonParserIcons: the Python file icon (blank placeholder).
package com.jetbrains.python.parser.icons;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class PythonParserIcons {
    public static final Icon PythonFile = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    private PythonParserIcons() {
    }
}
