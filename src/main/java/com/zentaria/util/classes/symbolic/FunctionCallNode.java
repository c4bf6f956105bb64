/*
 * Represents a named function applied to an argument list inside a symbolic expression tree.
 * Arguments are held in a private NodeList2 and exposed as the node's children, so the shared tree
 * walks in SymbNode reach them. foldConstants is the main rewrite step. It simplifies each
 * argument, collapses an "if" whose test is constant or whose branches match, strips a nonzero
 * constant term from the first argument of a two-argument "d", and asks the factory to evaluate
 * calls whose arguments are all constants. toCanonical turns d(expr, identifier) into a
 * DerivativeNode. substitute hands the name and arguments to the factory's differentiate.
 */
package com.zentaria.util.classes.symbolic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FunctionCallNode extends SymbNode {

    /* Field declarations */
    private final String funcName;
    private final NodeList2 args;
    private final SymbNodeFactory factory;
    /**
     * True only for a call named "if" with exactly three arguments (test, then-branch,
     * else-branch); it changes how simplification and folding treat the arguments.
     */
    private boolean conditional;

    /* Methods */

    /**
     * Constructs a symbolic function call.
     */
    FunctionCallNode(SymbNodeFactory factory, String funcName, NodeList2 args) {
        super(factory, SymbNodeType.FUNC_CALL);
        this.funcName = funcName;
        // The arguments are copied into a new list, so later set calls on this node do not write
        // into the caller's list.
        this.args = new NodeList2(args);
        this.factory = factory;

        /* Function syntax has the highest precedence. */
        precedence = 1000;

        /* Check to see if we have a conditional structure. */
        this.conditional = "if".equals(funcName) && args.size() == 3;
    }

    /**
     * Constructs a simple symbolic function call with a one element argument list.
     */
    FunctionCallNode(SymbNodeFactory factory, String funcName, SymbNode arg) {
        this(factory, funcName, new NodeList2(arg));
    }

    @Override
    int childCount() {
        return args.size();
    }

    @Override
    SymbNode getChild(int index) {
        return args.get(index);
    }

    @Override
    void setChild(int index, SymbNode value) {
        args.set(index, value);
        // Recomputes the conditional flag by the same rule as the constructor, so the flag stays
        // tied to the current name and argument count.
        this.conditional = "if".equals(funcName) && args.size() == 3;
    }

    @Override
    boolean equivalentTo(SymbNode other) {
        if (other.getType() == SymbNodeType.FUNC_CALL) {
            FunctionCallNode otherNode = (FunctionCallNode) other;
            if (funcName.equals(otherNode.funcName)) {
                // The name matches, so the comparison of the arguments is left to SymbNode's
                // equivalentTo.
                return super.equivalentTo(other);
            }
        }
        return false;
    }

    @Override
    int computeHash() {
        /* Hash of a function call combines the function name and arguments. */
        int hash = type.hash ^ funcName.hashCode();
        int count = childCount();
        for (int index = 0; index < count; index++) {
            // Each child hash is multiplied into the running value, so argument order matters:
            // f(a,b) and f(b,a) usually hash differently.
            hash = hash * 69069 + getChild(index).hashCode();
        }
        return hash;
    }

    String getName() {
        return funcName;
    }

    @Override
    public SymbNode simplifyChildren() {
        // A conditional is returned untouched here; its arguments are simplified one by one inside
        // foldConstants instead, so that the branch not taken can be skipped.
        if (conditional)
            return this;
        else
            return super.simplifyChildren();
    }

    @Override
    SymbNode.Result foldConstants(boolean degrees) {
        boolean changed = false;

        /* Once the test of a conditional is constant, the branch not taken is skipped. */
        int skipArg = -1;

        /* Give each argument a chance to simplify. */
        for (int index = 0; index < args.size(); index++) {
            // Set only after argument 0 of a conditional folds to a constant, so the test itself
            // is never skipped.
            if (index == skipArg)
                continue;

            /* Simplify the arguments and also remove duplciate sub-parts. */
            if (conditional) {
                SymbNode arg = args.get(index);
                arg = arg.simplifyChildren();
                // For conditionals each argument is simplified, has its children replaced and is
                // deduplicated with a fresh map before folding, so no shared subexpressions carry
                // over between branches.
                arg = arg.replaceChildrenD();
                HashMap<Integer, SymbNode> state = new HashMap<>();
                arg = arg.dedupe(state);
                args.set(index, arg);
            }

            SymbNode.Result child = args.get(index).foldConstants(degrees);
            args.set(index, child.node);
            changed = changed || child.changed;
            // A constant test picks the branch to skip: if(0, a, b) sets skipArg to 1 and leaves a
            // unfolded, while if(2, a, b) sets it to 2 and leaves b unfolded.
            if (conditional && index == 0)
                if (args.get(index).getType() == SymbNodeType.CONSTANT)
                    if (args.get(0).toNumber().equalsValue(0.0))
                        skipArg = 1;
                    else
                        skipArg = 2;
        }

        /* Derivative of a constant, or of a sum with a nonzero constant term. */
        if (funcName.equals("d") && args.size() == 2) {
            if (args.get(0).getType() == SymbNodeType.CONSTANT) {
                // d of a constant folds straight to the constant 0.
                return new SymbNode.Result(factory.constant(0.0), true);
            } else if (args.get(0).getType() == SymbNodeType.SUM) {
                SumNode sum = (SumNode) args.get(0);
                // Only a sum with a nonzero constant is rebuilt; a zero constant would reproduce
                // the same call and report a false change.
                if (!sum.getConstant().equalsValue(0.0)) {
                    NodeList2 arguments = new NodeList2();
                    NodeList2 childArguments = new NodeList2();
                    for (int index = 0; index < sum.childCount(); index++) {
                        childArguments.add(sum.getChild(index));
                    }
                    // The sum is rebuilt with the same terms and a constant of 0, so d(x+3, y)
                    // becomes d(x, y); the second argument is kept as is.
                    arguments.add(new SumNode(factory, childArguments, new Number(0.0)));
                    arguments.add(args.get(1));
                    return new SymbNode.Result(new FunctionCallNode(factory, funcName, arguments), true);
                }
            }
        }

        /* Do some shortcuts for conditional expressions where we know the result. */
        if (conditional) {
            if (args.get(0).getType() == SymbNodeType.CONSTANT) {
                Number testValue = args.get(0).toNumber();
                // A NaN test picks neither branch, so the node is kept with whatever argument
                // changes were already made.
                if (testValue.isNaN())
                    return new SymbNode.Result(this, changed);
                /* If the test expression of a conditional is constant, then simplify it to one branch. */
                SymbNode value;
                if (testValue.equalsValue(0.0))
                    value = args.get(2);
                else
                    value = args.get(1);
                return new SymbNode.Result(value, true);
            } else if (SymbNode.identicalOrEquals(args.get(1), args.get(2))) {
                return new SymbNode.Result(args.get(1), true);
            }
        }

        /* Calculate the result of this function call if it has only constant arguments. */
        boolean ok = true;
        for (int index = 0; index < args.size(); index++) {
            if (args.get(index).getType() != SymbNodeType.CONSTANT) {
                ok = false;
                break;
            }
        }
        // Every argument is a constant, so the call can be evaluated numerically, for example f(2,
        // 3) with doubles 2.0 and 3.0.
        if (ok) {
            double[] arguments = new double[args.size()];
            for (int index = 0; index < args.size(); index++)
                arguments[index] = args.get(index).toNumber().toDouble();
            Double result = factory.evaluateFunction(funcName, arguments, degrees);
            // A null result means the factory could not evaluate this function, and the call stays
            // symbolic.
            if (result != null) {
                return new SymbNode.Result(factory.constant(result), true);
            }
        }
        return new SymbNode.Result(this, changed);
    }

    @Override
    SymbNode substitute(SymbVar variable) {
        // The factory computes the result from the function name, the current arguments and the
        // variable.
        return factory.differentiate(funcName, args, variable);
    }

    @Override
    protected void collectVariablesInto(Map<OccurrenceOrder, Set<SymbVar>> varMap, OccurrenceOrder order) {
        // Variables inside the arguments are recorded under an occurrence order tagged with this
        // function's name.
        super.collectVariablesInto(varMap, order.withSymbol(funcName));
    }

    @Override
    SymbNode unwrap() {
        NodeList2 copy = new NodeList2();
        for (SymbNode arg : args)
            copy.add(arg.unwrap());
        return new FunctionCallNode(factory, funcName, copy);
    }

    @Override
    void appendExpr(StringBuilder sb) {
        sb.append(funcName);
        sb.append('(');
        for (int index = 0; index < args.size(); index++) {
            if (index > 0)
                sb.append(',');
            // Each argument is written with precedence 0; the commas and the surrounding
            // parentheses already delimit it, so it needs no extra brackets.
            args.get(index).appendWithPrecedence(sb, 0);
        }
        sb.append(')');
    }

    @Override
    SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> indices, String wildSuffix) {
        NodeList2 newArgs = renameAll(args, indices, wildSuffix);
        // renameAll returns the same list object when nothing was renamed, so the existing node is
        // reused.
        if (newArgs == args) {
            return this;
        }
        else {
            return new FunctionCallNode(factory, funcName, newArgs);
        }
    }

    @Override
    public SymbNode toCanonical() {

        if ("d".equals(funcName) && args.size() == 2) {
            if (SymbNodeType.IDENTIFIER.equals(args.get(1).getType())) {
                // Only d(expr, identifier) becomes a DerivativeNode; other forms of d stay as
                // plain function calls.
                return new DerivativeNode(factory, args.get(0), ((IdentifierNode) args.get(1)).getVariable());
            }
        }
        return this;
    }

    @Override
    boolean isConstant() {
        // Only a call named "range" reports itself as non-constant; every other function name is
        // treated as constant whatever its arguments are.
        if ("range".equals(funcName)) return false;
        return true;
    }

}
