// Stand-in for the IDE's StructureViewBuilder: builds an editor's structure view (none in this host).
package com.intellij.ide.structureView;

/**
 * Builds the structure view of an editor; this host shows none.
 */
public interface StructureViewBuilder {
}
