/*
 * Turns parse trees into symbolic nodes and renders them as text in several forms: raw,
 * simplified, with variables paired to given expressions, differentiated, or reduced to the node
 * found for one variable. Every simplified path goes through simplify. It runs the structural
 * passes and deduplication, then repeats constant folding followed by those passes until folding
 * reports no change.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.exprparser.ExprNode2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ExpressionWriter {

    /**
     * Parallel arrays: vars[i] is paired with nodes[i], and statuses[i] starts at INITIAL for the
     * dependency resolution.
     */
    static class SubstitutionArgs {
        final SymbVar[] vars;
        final NodeList2 nodes;
        final SymbNode.SearchStatus[] statuses;

        SubstitutionArgs(List<String> varNames, List<ExprNode2> exprs, SymbNodeFactory ctx) {
            vars = varNames.stream().map(ctx.getOwner()::getVar).toArray(SymbVar[]::new);
            nodes = new NodeList2();
            for (ExprNode2 n : exprs)
                nodes.add(SymbNode.fromParseTree(n, ctx));
            statuses = new SymbNode.SearchStatus[varNames.size()];
            Arrays.fill(statuses, SymbNode.SearchStatus.INITIAL);
        }
    }

    private final SymbNodeFactory context;

    public ExpressionWriter() {
        context = new SymbNodeFactory(new SymbolicContext());
    }

    ExpressionWriter(SymbolicContext ctx) {
        context = new SymbNodeFactory(ctx);
    }

    String formatExpr(ExprNode2 tree, boolean logicOperands) {
        SymbNode n = SymbNode.fromParseTree(tree, context);
        return simplify(n, logicOperands).toString();
    }

    SymbNode simplify(SymbNode node, boolean logicOperands) {
        node = node.simplifyChildren();
        node = node.replaceChildrenD();
        // One dedup table is shared across all rounds, so equal subtrees produced in later rounds
        // are merged with earlier ones.
        HashMap<Integer, SymbNode> dedupDb = new HashMap<>();
        node = node.dedupe(dedupDb);

        // The loop ends only when a fold pass changes nothing; each change is followed by the same
        // passes as the first round.
        for (;;) {
            SymbNode.Result res = node.foldConstants(logicOperands);

            if (!res.changed)
                return node;
            node = res.node.simplifyChildren();
            node = node.replaceChildrenD();
            node = node.dedupe(dedupDb);
        }
    }

    String formatInContext(SymbNode expr, SubstitutionArgs args) {
        SymbNode.Result result = expr.resolveDependencies(args.vars, args.nodes, args.statuses);
        result.node = simplify(result.node, false);
        return result.node.toString();
    }

    String formatWithArguments(ExprNode2 expr, String[] symbNames, ExprNode2[] values) {
        return formatInContext(SymbNode.fromParseTree(expr, context),
                new SubstitutionArgs(Arrays.asList(symbNames), Arrays.asList(values), context));
    }

    String formatRaw(ExprNode2 expr) {
        return SymbNode.fromParseTree(expr, context).toString();
    }

    String formatDerivative(ExprNode2 expr, String varName) {
        SymbNode node = SymbNode.fromParseTree(expr, context);
        SymbNode resultNode = new DerivativeNode(context, node, context.getOwner().getVar(varName));
        resultNode.foldConstants(false);
        return simplify(resultNode, false).toString();
    }

    String extractCoefficient(ExprNode2 expr, String varName) {
        SymbNode node = SymbNode.fromParseTree(expr, context);
        node = node.toCanonical().simplifyChildren();
        SymbVar wrtVar = context.getOwner().getVar(varName);
        node = node.findVarNode(wrtVar);
        // An empty string means no node for the variable was found.
        return node != null ? node.toString() : "";
    }
}
