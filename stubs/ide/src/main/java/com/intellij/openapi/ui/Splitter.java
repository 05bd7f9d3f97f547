// Stand-in for the IDE's Splitter: a panel split in two by a proportion.
package com.intellij.openapi.ui;

import javax.swing.JPanel;

public class Splitter extends JPanel {

    public enum DividerPositionStrategy { KEEP_PROPORTION, KEEP_FIRST_SIZE, KEEP_SECOND_SIZE, DISTRIBUTE }

    private DividerPositionStrategy dividerPositionStrategy = DividerPositionStrategy.KEEP_PROPORTION;
    private float proportion = 0.5f;
    private int dividerWidth = 1;

    public void setDividerPositionStrategy(DividerPositionStrategy strategy) {
        this.dividerPositionStrategy = strategy;
    }

    public DividerPositionStrategy getDividerPositionStrategy() {
        return dividerPositionStrategy;
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public float getProportion() {
        return proportion;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
        revalidate();
    }
}
