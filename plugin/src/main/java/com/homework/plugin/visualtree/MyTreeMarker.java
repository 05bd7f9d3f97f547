package com.homework.plugin.visualtree;

/**
 * Маркерный интерфейс узлов дерева задач.
 */
public interface MyTreeMarker {
}
