// Stand-in for the IDE's IElementType: the named kind of a tree element (METHOD, IDENTIFIER...).
package com.intellij.psi.tree;

public class IElementType {
    private final String debugName;

    public IElementType(String debugName) {
        this.debugName = debugName;
    }

    @Override
    public String toString() {
        return debugName;
    }
}
