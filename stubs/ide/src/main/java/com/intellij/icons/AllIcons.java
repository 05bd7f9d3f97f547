// Stand-in for the IDE's AllIcons: blank 16x16 icons under the names the plug-in uses.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public class AllIcons {

    /**
     * Every icon is a fully transparent 16x16 image, where the IDE's icons show pictures.
     */
    private static Icon blank() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    public static class Actions {
        public static final Icon DeleteTag = blank();
        public static final Icon Install = blank();
        public static final Icon NewFolder = blank();
        public static final Icon RefactoringBulb = blank();
    }

    public static class FileTypes {
        public static final Icon Css = blank();
        public static final Icon Html = blank();
        public static final Icon JavaScript = blank();
        public static final Icon Text = blank();
    }

    public static class General {
        public static final Icon QuestionDialog = blank();
    }

    public static class Nodes {
        public static final Icon Class = blank();
        public static final Icon Enum = blank();
        public static final Icon Interface = blank();
        public static final Icon Package = blank();
    }
}
