// Stand-in for the IDE's RiderIcons: the solution file icon (blank placeholder).
package icons;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class RiderIcons {
    private RiderIcons() {
    }

    public static final class FileTypes {
        public static final Icon Solution = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

        private FileTypes() {
        }
    }
}
