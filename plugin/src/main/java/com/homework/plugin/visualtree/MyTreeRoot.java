package com.homework.plugin.visualtree;

/**
 * Hidden root of the task tree.
 */
public class MyTreeRoot extends ContainerNode {

    /**
     * MyTree builds its single root with this, titled "root".
     */
    public MyTreeRoot(String title, boolean allowsChildren, String name) {
        super(title, allowsChildren);
    }
}
