/*
 * Package-private contract for tree nodes that carry a settable visibility flag.
 */
package com.homework.plugin.visualtree;

interface Invisible {

    boolean isVisible();
    void setIsVisible(boolean isVisible);
}
