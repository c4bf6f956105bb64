/*
 * Represents a single variable reference, a leaf with no children in the symbolic tree. Equality
 * compares SymbVar objects by identity, while the hash uses only the variable's name. substitute
 * gives 0 for a constant variable, 1 for the variable itself, 0 for other independent variables
 * and a DerivativeNode in the remaining cases.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class IdentifierNode extends SymbNode {

    /* Field declarations */
    private final SymbVar variable;

    /* Methods */

    /**
     * Constructs a new symbolic identifier expression.
     */
    IdentifierNode(SymbNodeFactory factory, SymbVar variable) {
        super(factory, SymbNodeType.IDENTIFIER);
        this.variable = variable;

        /* Variables have the highest precedence. */
        precedence = 1000;
    }

    @Override
    int childCount() {
        return 0;
    }

    @Override
    SymbNode getChild(int index) {
        // Leaves report zero children, so reaching this call means a caller ignored childCount.
        throw new FlException("Internal_error_symbolic_processing");
    }

    SymbVar getVariable() {
        return variable;
    }

    @Override
    int computeHash() {
        // The hash comes from the name alone, so two distinct variables with the same name collide
        // but never compare equivalent.
        return variable.getName().hashCode();
    }

    @Override
    boolean equivalentTo(SymbNode other) {
        if (other.getType() == SymbNodeType.IDENTIFIER) {
            IdentifierNode otherId = (IdentifierNode) other;
            if (variable == otherId.variable)
                return true;
        }
        return false;
    }

    @Override
    SymbNode substitute(SymbVar variable) {
        int value;
        switch (this.variable.getType()) {
        case CONSTANT:
            value = 0;
            break;
        case INDEPENDENT:
            value = this.variable == variable ? 1 : 0;
            break;
        // A dependent variable gives 1 only for itself; otherwise the case falls through to
        // default and yields an unevaluated derivative of this variable with respect to the given
        // one.
        case DEPENDENT:
            if (this.variable == variable) {
                value = 1;
                break;
            }
        default:
            return new DerivativeNode(this.context, new IdentifierNode(this.context, this.variable), variable);
        }
        return context.constant(value);
    }

    @Override
    void appendExpr(StringBuilder sb) {
        sb.append(variable.getName());
    }

    @Override
    SymbNode findVarNode(SymbVar target) {
        // Returns the constant 0 when this node is the target variable, and null when it is not.
        return variable == target ? context.constant(0.0) : null;
    }

    @Override
    protected void collectVariablesInto(Map<OccurrenceOrder, Set<SymbVar>> varMap, OccurrenceOrder order) {
        Set<SymbVar> vars = varMap.get(order);
        if (vars == null) {
            // A LinkedHashSet keeps variables in first-seen order and drops repeats under the same
            // occurrence order.
            vars = new LinkedHashSet<SymbVar>();
            varMap.put(order, vars);
        }
        vars.add(variable);
    }

    @Override
    SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> indices, String wildSuffix) {
        if (indices.size() == 0) {
            return this;
        }

        // Only the first map in indices is consulted, and wildSuffix is not used; a variable
        // missing from that map is left as it is.
        SymbVar newVar = indices.get(0).get(variable);
        if (newVar == null) {
            return this;
        }
        return new IdentifierNode(context, newVar);
    }

}
