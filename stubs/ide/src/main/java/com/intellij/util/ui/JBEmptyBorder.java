// Stand-in for the IDE's JBEmptyBorder: a plain empty border.
package com.intellij.util.ui;

import javax.swing.border.EmptyBorder;

public class JBEmptyBorder extends EmptyBorder {

    public JBEmptyBorder(int top, int left, int bottom, int right) {
        // Sides are not scaled here, unlike the IDE's, which scales them.
        super(top, left, bottom, right);
    }
}
