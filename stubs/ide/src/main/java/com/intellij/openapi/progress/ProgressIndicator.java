// Stand-in for the IDE's ProgressIndicator: fraction and texts of a running process, shown by ProgressManager's dialog.
package com.intellij.openapi.progress;

/**
 * Only a fraction and two texts here; the IDE's indicator also has cancel, isCanceled,
 * checkCanceled, start and stop.
 */
public class ProgressIndicator {
    private volatile double fraction;
    private volatile String text;
    private volatile String text2;
    private volatile Runnable onChange = () -> {
    };

    public double getFraction() {
        return fraction;
    }

    public void setFraction(double fraction) {
        this.fraction = fraction;
        onChange.run();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        onChange.run();
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
        onChange.run();
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }
}
