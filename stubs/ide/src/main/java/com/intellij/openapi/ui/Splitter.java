// Stand-in for the IDE's Splitter: a panel split in two by a proportion.
package com.intellij.openapi.ui;

import javax.swing.JPanel;

public class Splitter extends JPanel {

    public enum DividerPositionStrategy { KEEP_PROPORTION, KEEP_FIRST_SIZE, KEEP_SECOND_SIZE, DISTRIBUTE }

    private int dividerWidth = 1;

    public void setDividerPositionStrategy(DividerPositionStrategy strategy) {
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    /**
     * The proportion is ignored here, unlike the IDE's Splitter.
     */
    public void setProportion(float proportion) {
        revalidate();
    }
}
