// Stand-in for the IDE's ProjectModelEntity: an item of a solution's project model.
package com.jetbrains.rider.projectView.workspace;

public interface ProjectModelEntity {
}
