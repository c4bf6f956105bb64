/*
 * Represents the derivative of a child expression with respect to one variable, printed as
 * d(expr,var). foldConstants resolves it where it can: a derivative of a plain identifier becomes
 * 0 or 1 depending on the variable's kind, and any other child that is not itself a derivative is
 * replaced by what its substitute builds. Nested derivatives stay symbolic. renameVars maps a
 * chain of derivatives taken with respect to one named variable onto a replacement variable,
 * chosen from the rule map at the chain's depth.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DerivativeNode extends SymbNode {

    private final SymbVar variable;
    private SymbNode child;

    DerivativeNode(SymbNodeFactory ctx, SymbNode child, SymbVar variable) {
        super(ctx, SymbNodeType.DERIVATIVE);
        this.child = child;
        this.variable = variable;
        precedence = 1000;
    }

    @Override
    int childCount() {
        return 1;
    }

    @Override
    SymbNode getChild(int ix) {
        if (ix != 0)
            throw new IndexOutOfBoundsException();
        return child;
    }

    @Override
    void setChild(int ix, SymbNode node) {
        if (ix != 0)
            throw new IndexOutOfBoundsException();
        child = node;
    }

    @Override
    int computeHash() {
        // The variable takes part in the hash and in equivalence by identity, not by name.
        return type.hash ^ child.hashCode() ^ variable.hashCode();
    }

    @Override
    boolean equivalentTo(SymbNode node) {
        if (node.getType() != SymbNodeType.DERIVATIVE)
            return false;
        DerivativeNode o = (DerivativeNode) node;
        return identicalOrEquals(child, o.child) && variable == o.variable;
    }

    @Override
    Result foldConstants(boolean logicOperands) {
        boolean changed = super.foldConstants(logicOperands).changed;

        if (child.getType() == SymbNodeType.IDENTIFIER) {
            SymbVar wrt = ((IdentifierNode) child).getVariable();
            boolean logicRes = wrt == this.variable;
            int valClass = -1;
            // Constant and discrete variables give 0. Independent variables give 1 for the same
            // variable and 0 otherwise. External, dependent and state variables fold only to 1 on
            // a match and otherwise stay symbolic, as do variables of any other kind.
            switch (wrt.getType()) {
                case CONSTANT:
                case DISCRETE:
                    valClass = 0;
                    break;

                case EXTERNAL:
                case DEPENDENT:
                case STATE:
                    if (logicRes)
                        valClass = 1;
                    break;

                case INDEPENDENT:
                    valClass = logicRes ? 1 : 0;
                    break;
            }
            if (valClass >= 0)
                return new Result(context.constant(valClass), true);
        } else if (child.getType() != SymbNodeType.DERIVATIVE) {
            // If building the child's derivative throws, as BinaryNode does for operators without
            // a rule, the derivative stays unevaluated.
            try {
                return new Result(child.substitute(variable), true);
            } catch (FlException ex) {}
        }

        return new Result(this, changed);
    }

    @Override
    SymbNode substitute(SymbVar v) {
        // A derivative of a derivative is kept as a nested node rather than evaluated.
        return new DerivativeNode(context, this, v);
    }

    @Override
    SymbNode unwrap() {
        return new DerivativeNode(context, child.unwrap(), variable);
    }

    @Override
    void appendExpr(StringBuilder sb) {
        sb.append("d(");
        child.appendWithPrecedence(sb, 0);
        sb.append(',').append(variable.getName()).append(')');
    }

    @Override
    protected void collectVariablesInto(Map<OccurrenceOrder, Set<SymbVar>> dest, OccurrenceOrder occOrder) {
        // Variables inside a derivative are recorded one occurrence level deeper than the
        // derivative itself.
        child.collectVariablesInto(dest, occOrder.deeper());
    }

    @Override
    SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> symbRulesses, String ddler) {

        // Count the nested derivatives with respect to the named variable; the
        // rule map at that depth renames the innermost identifier.
        int ranking = 0;
        SymbNode aux = this;
        while (aux.getType() != SymbNodeType.IDENTIFIER) {
            if (aux.getType() != SymbNodeType.DERIVATIVE)
                return this;

            DerivativeNode dn = (DerivativeNode) aux;
            if (!ddler.equals(dn.variable.getName()))
                return this;

            aux = dn.child;
            ranking++;
        }
        IdentifierNode vn = (IdentifierNode) aux;
        // ranking is at least 1, because the walk starts at this node. For example, d(d(x,t),t)
        // with ddler t looks up x in the map at index 2. A missing map or entry leaves the node
        // unchanged.
        if (symbRulesses.size() <= ranking)
            return this;

        SymbVar newVar = symbRulesses.get(ranking).get(vn.getVariable());
        if (newVar == null)
            return this;

        return new IdentifierNode(context, newVar);
    }
}
