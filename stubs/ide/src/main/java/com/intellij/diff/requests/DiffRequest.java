// Stand-in for the IDE's DiffRequest: what a diff window is asked to show.
package com.intellij.diff.requests;

public abstract class DiffRequest {
    public abstract String getTitle();

    /**
     * Told true when a diff window starts showing the request and false when it stops.
     */
    public void onAssigned(boolean isAssigned) {
    }
}
