// Stand-in for the IDE's Consumer: takes one value.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {

    void consume(T t);
}
