package com.zentaria.util.classes.symbolic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * Collects the leaf nodes of an expression tree.
 */
public final class LeafCollector {

    /**
     * Collect all the nodes without children below the given root.
     * @return the list of leaf nodes.
     */
    public static ArrayList<SymbNode> collectLeaves(SymbNode root) {
        ArrayList<SymbNode> result = new ArrayList<>();

        /* Depth-first traversal with an explicit stack. */
        Deque<SymbNode> queue = new ArrayDeque<>();
        // A root with no children is returned as the only leaf.
        queue.push(root);
        while (!queue.isEmpty()) {
            SymbNode expr = queue.pop();
            if (expr.childCount() == 0) {
                result.add(expr);
            }
            else {
                for (int index = 0; index < expr.childCount(); index++)
                    queue.push(expr.getChild(index));
            }
        }
        return result;
    }

}
