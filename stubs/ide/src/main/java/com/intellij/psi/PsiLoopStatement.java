// Stand-in for the IDE's PsiLoopStatement: a for, while or do-while statement, with its body inside.
package com.intellij.psi;

/**
 * Unlike the IDE's interface, this stub has no getBody().
 */
public class PsiLoopStatement extends PsiStatement {
    PsiLoopStatement(String elementType) {
        super(elementType);
    }
}
