package com.homework.plugin.visualtree;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Saves and restores which rows of a MyTree are expanded. A path is kept as the texts of its nodes
 * below the root (for example ["Java Syntax", "3. Loops"]), so it still matches after the tree is
 * rebuilt, or built again after a restart; paths whose nodes are gone are skipped.
 */
public class TreeExpansionUtil {

    private final MyTree tree;
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Holds the JSON between freezeExpansionState and unfreezeExpansionState; null otherwise.
     */
    private String frozenState;

    public TreeExpansionUtil(MyTree tree) {
        this.tree = tree;
    }

    /**
     * @return the expanded paths as a JSON list of node-text lists; an empty list when nothing is
     * expanded.
     */
    public String getExpansionState() {
        List<List<String>> expandedPaths = new ArrayList<>();
        Object root = tree.getModel().getRoot();
        if (root != null) {
            // JTree returns null here when the root row itself is not expanded, and then nothing
            // is recorded.
            Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
            if (expanded != null) {
                for (TreePath path : Collections.list(expanded)) {
                    List<String> texts = new ArrayList<>();
                    // Component 0 is the root, which is not stored.
                    for (int i = 1; i < path.getPathCount(); i++) {
                        // Each node is stored as its String.valueOf text, the same text findPath
                        // compares against.
                        texts.add(String.valueOf(path.getPathComponent(i)));
                    }
                    // The root's own path yields no texts and is left out, so the root's expansion
                    // is never stored.
                    if (!texts.isEmpty()) {
                        expandedPaths.add(texts);
                    }
                }
            }
        }
        try {
            return objectMapper.writeValueAsString(expandedPaths);
        } catch (JsonProcessingException e) {
            // A null result leaves the expansion untouched when passed back to setExpansionState.
            return null;
        }
    }

    /**
     * Expands every stored path that still exists in the tree. A null or unreadable state changes
     * nothing.
     */
    public void setExpansionState(String expansionState) {
        Object root = tree.getModel().getRoot();
        if (Objects.isNull(expansionState) || !(root instanceof TreeNode)) {
            return;
        }
        List<List<String>> expandedPaths;
        try {
            // Anything not shaped as a list of string lists fails here and leaves the tree
            // unchanged.
            expandedPaths = objectMapper.readValue(expansionState, new TypeReference<>() {});
        } catch (JsonProcessingException e) {
            return;
        }
        // Shorter paths first, so parents are expanded before their children.
        expandedPaths.sort((a, b) -> Integer.compare(a.size(), b.size()));
        for (List<String> texts : expandedPaths) {
            TreePath path = findPath((TreeNode) root, texts);
            if (path != null) {
                tree.expandPath(path);
            }
        }
    }

    /**
     * Remembers the current expansion before the tree's root is replaced.
     */
    public void freezeExpansionState() {
        frozenState = getExpansionState();
    }

    /**
     * Expands again what was expanded at the last freeze, in the new root.
     */
    public void unfreezeExpansionState() {
        setExpansionState(frozenState);
        // Cleared so that an unfreeze without a new freeze expands nothing.
        frozenState = null;
    }

    /**
     * An empty text list gives the root's own path.
     */
    private TreePath findPath(TreeNode root, List<String> texts) {
        TreePath path = new TreePath(root);
        TreeNode node = root;
        for (String text : texts) {
            TreeNode next = null;
            for (int i = 0; i < node.getChildCount(); i++) {
                // The first child with matching text wins, so of two siblings both shown as "3.
                // Loops" only the first can be restored.
                if (text.equals(String.valueOf(node.getChildAt(i)))) {
                    next = node.getChildAt(i);
                    break;
                }
            }
            if (next == null) {
                // One missing step drops the whole path; no partial prefix is expanded.
                return null;
            }
            path = path.pathByAddingChild(next);
            node = next;
        }
        return path;
    }
}
