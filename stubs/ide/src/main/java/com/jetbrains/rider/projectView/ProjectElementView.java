// Stand-in for the IDE's ProjectElementView: an item of the solution view that actions work on.
package com.jetbrains.rider.projectView;

public interface ProjectElementView {
}
