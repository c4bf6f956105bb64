/*
 * Holds an ordered group of child expressions printed as a comma-separated sequence.
 * Differentiation and renaming each map over the children and build a new ListNode.
 */
package com.zentaria.util.classes.symbolic;

import java.util.ArrayList;
import java.util.Map;

public class ListNode extends CompositeNode {

    /* Methods */

    /**
     * Constructs a new list node, a collection of other nodes.
     */
    ListNode(SymbNodeFactory factory, NodeList2 children) {
        super(factory, children, SymbNodeType.LIST);
    }

    @Override
    SymbNode substitute(SymbVar variable) {
        NodeList2 newChildren = new NodeList2();
        for (SymbNode child : children) {
            // Each element is handled on its own, so d[a, b] becomes [da, db].
            newChildren.add(child.substitute(variable));
        }
        return new ListNode(context, newChildren);
    }

    @Override
    void appendExpr(StringBuilder sb) {
        // A one-element array serves as the flag for whether a comma is still needed; no enclosing
        // brackets are written.
        boolean[] first = {
                true
        };
        for (SymbNode sn : children) {
            if (!first[0]) {
                sb.append(",");
            }
            sn.appendExpr(sb);
            first[0] = false;
        }
    }

    @Override
    SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> indices, String wildSuffix) {
        NodeList2 newChildren = renameAll(children, indices, wildSuffix);
        // An unchanged list object from renameAll means no child was renamed, so this node is
        // reused.
        if (newChildren == children) {
            return this;
        }
        return new ListNode(context, newChildren);

    }

}
