package com.homework.plugin.visualtree;

import java.util.Objects;

/**
 * Hidden root of the task tree. Roots with the same name are equal, so expansion paths taken
 * before refreshRoot still match the new root.
 */
public class MyTreeRoot extends ContainerNode {

    private final String name;

    public MyTreeRoot(String title, boolean allowsChildren, String name) {
        super(title, allowsChildren);
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(name, ((MyTreeRoot) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
