// Stand-in for the IDE's IconUtil: wraps images as Swing icons.
package com.intellij.util;

import javax.swing.ImageIcon;
import java.awt.Image;

public class IconUtil {

    public static ImageIcon createImageIcon(Image image) {
        return new ImageIcon(image);
    }
}
