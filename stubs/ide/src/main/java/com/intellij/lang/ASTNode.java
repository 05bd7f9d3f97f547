// Stand-in for the IDE's ASTNode: gives the element type of a tree element.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

/**
 * A class built from a type name in this stub; in the IDE, ASTNode is an interface.
 */
public class ASTNode {
    private final IElementType elementType;

    public ASTNode(String elementType) {
        this.elementType = new IElementType(elementType);
    }

    public IElementType getElementType() {
        return elementType;
    }
}
