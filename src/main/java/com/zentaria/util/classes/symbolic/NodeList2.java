/*
 * Wraps a mutable list of SymbNode references that serves as argument and child storage for the
 * expression nodes. It offers copying, indexed access, an order-insensitive multiset comparison,
 * null removal and a check for all-constant members.
 */
package com.zentaria.util.classes.symbolic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NodeList2 implements Iterable<SymbNode> {

    /* Field declarations */
    private List<SymbNode> nodes = new ArrayList<>();

    /* Methods */

    NodeList2() {}

    NodeList2(SymbNode node) {
        nodes.add(node);
    }

    /**
     * Copies the references into a new backing list; the nodes themselves are shared, not cloned.
     */
    NodeList2(NodeList2 similarList) {
        for (SymbNode node : similarList) {
            nodes.add(node);
        }
    }

    void add(SymbNode node) {
        nodes.add(node);
    }

    void addAll(NodeList2 moreNodes) {
        for (SymbNode node : moreNodes) {
            nodes.add(node);
        }
    }

    @Override
    public Iterator<SymbNode> iterator() {
        return nodes.iterator();
    }

    public boolean isEmpty() {
        return nodes.size() == 0;
    }

    public int size() {
        return nodes.size();
    }

    public SymbNode get(int index) {
        return nodes.get(index);
    }

    public void set(int index, SymbNode value) {
        nodes.set(index, value);
    }

    public int[] hashCodes() {
        int[] result = new int[nodes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = nodes.get(i).hashCode();
        }
        return result;
    }

    boolean sameElements(NodeList2 other) {
        if (nodes.size() != other.nodes.size()) {
            return false;
        }

        /* Shortcuts for small sizes. */
        if (nodes.size() == 0) {
            return true;
        }
        else if (nodes.size() == 1) {
            // With a single element the comparison is by reference, not by equals.
            return nodes.get(0) == other.nodes.get(0);
        }
        else {
            /* Check that the arguments are the same (ignoring order). */
            HashMap<SymbNode, Integer> thisArgs = new HashMap<>();
            for (SymbNode node : nodes) {
                // Counts each node as a key by SymbNode's equals and hashCode, so [a,a,b] gives
                // a→2 and b→1.
                thisArgs.merge(node, 1, Integer::sum);
            }

            // Order is ignored, but multiplicity counts. For example,
            // [a,a,b] and [a,b,b] do not compare as the same.
            for (SymbNode node : other.nodes) {
                Integer count = thisArgs.get(node);
                // A node that is missing or already used up in this list means the multisets
                // differ; since the sizes are equal, running out of matches catches any surplus
                // too.
                if (count == null || count == 0) {
                    return false;
                }
                thisArgs.put(node, count - 1);
            }

            return true;
        }
    }

    /**
     * Remove null nodes from the list.
     */
    void removeNulls() {
        ArrayList<SymbNode> nodes = new ArrayList<SymbNode>();
        for (SymbNode node : this.nodes)
            if (node != null)
                nodes.add(node);
        // Replaces the backing list instead of removing in place, so iterators obtained earlier
        // still walk the old list.
        this.nodes = nodes;
    }

    boolean allSimple() {
        // True when every node reports isConstant; an empty list gives true.
        return !nodes.stream().anyMatch(node -> !node.isConstant());
    }

}
