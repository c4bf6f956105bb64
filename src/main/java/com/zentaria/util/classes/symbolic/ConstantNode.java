/*
 * Holds one numeric value as a leaf of the symbolic tree. It has no children, hashes and compares
 * by value, differentiates to 0, and prints its value, adding brackets only where its printed text
 * would bind too loosely.
 */
package com.zentaria.util.classes.symbolic;

import java.util.ArrayList;
import java.util.Map;

public class ConstantNode extends SymbNode {

    private final Number value;

    ConstantNode(SymbNodeFactory ctx, Number value) {
        super(ctx, SymbNodeType.CONSTANT);
        this.value = value;
        precedence = 1000;
    }

    @Override
    int childCount() {
        return 0;
    }

    @Override
    Number toNumber() {
        return value;
    }

    @Override
    int computeHash() {
        return value.hash();
    }

    @Override
    boolean equivalentTo(SymbNode node) {
        if (!(node.type == type && toNumber().isEqual(node.toNumber())))
            return false;
        return true;
    }

    @Override
    SymbNode substitute(SymbVar wrtVariable) {
        return context.constant(0.0);
    }

    @Override
    void appendWithPrecedence(StringBuilder sb, int outerPrecedence) {
        StringBuilder tmp = new StringBuilder();
        value.appendTo(tmp);
        String asStr = tmp.toString();
        int valPrec;

        // Printed fractions rank like division (90) and a leading minus ranks 95. As the right
        // operand of ^ (111), -3 prints as x^(-3) and 1/2 as x^(1/2), while under + neither needs
        // brackets.
        if (asStr.indexOf('/') >= 0)
            valPrec = 90;
        else if (asStr.indexOf('-') == 0)
            valPrec = 95;
        else valPrec = 1000;

        if (valPrec < outerPrecedence)
            sb.append('(');
        value.appendTo(sb);
        if (valPrec < outerPrecedence)
            sb.append(')');
    }

    @Override
    void appendExpr(StringBuilder sb) {
        value.appendTo(sb);
    }

    @Override
    SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> symbRulesses, String ddler) {
        return this;
    }
}
