// Stand-in for the IDE's OrderRootType: the kind of a library or SDK root (classes or sources).
package com.intellij.openapi.roots;

/**
 * Kind of a library or SDK root.
 */
public final class OrderRootType {
    public static final OrderRootType CLASSES = new OrderRootType("CLASSES");

    private final String name;

    private OrderRootType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
