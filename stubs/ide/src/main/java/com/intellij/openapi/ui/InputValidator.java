// Stand-in for the IDE's InputValidator: decides whether an input dialog's text may be accepted.
package com.intellij.openapi.ui;

public interface InputValidator {

    boolean checkInput(String inputString);

    boolean canClose(String inputString);
}
