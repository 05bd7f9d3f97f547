// Stand-in for the IDE's Disposable: something the host releases when its owner goes away.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
