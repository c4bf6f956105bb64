/*
 * Base for leaf nodes that carry raw text. Equality and hashing use the node type together with
 * the text, and the derivative of any text is 0.
 */
package com.zentaria.util.classes.symbolic;

public abstract class TextNode extends SymbNode {

    /* Field declarations */
    protected String text;

    /* Methods */

    /**
     * Constructs a node that represents plain text in an expression.
     */
    TextNode(SymbNodeFactory factory, SymbNodeType type, String text) {
        super(factory, type);
        this.text = text;

        /* Text has the highest precedence. */
        precedence = 1000;
    }

    @Override
    int childCount() {
        return 0;
    }

    String getText() {
        return text;
    }

    @Override
    boolean equivalentTo(SymbNode other) {
        if (other.getType() == type) {
            TextNode otherText = (TextNode) other;
            // Nodes of the same type are equal exactly when their text is equal.
            return text.equals(otherText.text);
        }
        return false;
    }

    @Override
    int computeHash() {
        return type.hash ^ text.hashCode();
    }

    @Override
    SymbNode substitute(SymbVar variable) {
        // Text does not depend on any variable, so its derivative is the constant 0.
        return context.constant(0.0);
    }

    @Override
    void appendExpr(StringBuilder sb) {
        sb.append(text);
    }

}
