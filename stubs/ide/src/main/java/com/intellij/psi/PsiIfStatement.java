// Stand-in for the IDE's PsiIfStatement: an if statement, with its condition and branches inside.
package com.intellij.psi;

/**
 * No getCondition() or branch getters here, unlike the IDE's interface.
 */
public class PsiIfStatement extends PsiStatement {
    PsiIfStatement() {
        super("IF_STATEMENT");
    }
}
