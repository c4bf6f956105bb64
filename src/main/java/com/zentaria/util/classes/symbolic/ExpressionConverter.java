/*
 * Turns expression strings or parsed ExprNode2 trees into formatted text. It parses through
 * ExpressionUtil, optionally simplifies, and hands the tree to the ExpressionWriter held by the
 * instance. The overloads differ in which writer call they end in: formatExpr for plain and
 * coverage output, formatWithArguments when substitutions are given, formatRaw, formatDerivative,
 * or extractCoefficient. formatDerivative also rewrites error nodes through foldConstants before
 * formatting.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.exprparser.ExprNode2;
import com.zentaria.util.classes.exprparser.ExpressionUtil;
import com.zentaria.util.exceptions.FlException;

/**
 * Formats expressions through a single shared ExpressionWriter. The instance is created on the
 * first getInstance call and reused afterwards.
 */
public class ExpressionConverter {
    private final ExpressionWriter formatter = new ExpressionWriter();
    private static transient ExpressionConverter instance = null;

    /**
     * Later calls return the same object and therefore the same writer.
     */
    public static ExpressionConverter getInstance() {
        if (instance == null) {
            instance = new ExpressionConverter();
        }

        return instance;
    }

    public String format(String expr) {
        return this.format(expr, false, false, false);
    }

    public String format(String expr, boolean useCoverage, boolean parseLabs) {
        return this.format(expr, useCoverage, parseLabs, false);
    }

    public String format(String expr, boolean useCoverage, boolean parseLabs, boolean simplify) {
        ExprNode2 parsed = ExpressionUtil.parseExpression(expr, true, parseLabs);
        if (simplify) {
            parsed = parsed.simplify();
        }

        return this.formatter.formatExpr(parsed, useCoverage);
    }

    public String format(ExprNode2 node, boolean useCoverage, boolean simplify) {
        if (simplify) {
            node = node.simplify();
        }

        return this.formatter.formatExpr(node, useCoverage);
    }

    public String format(String expr, String[] substNames, String[] substExpr, boolean simplify) {
        try {
            // A plain numeric expr such as "2.5" drops any substitutions, so formatWithArguments
            // gets two empty arrays; non-numeric text keeps them.
            Double.valueOf(expr);
            substNames = null;
            substExpr = null;
        } catch (NumberFormatException ignored) {
        }

        // Null arrays become empty so the parse loop and formatWithArguments always receive
        // arrays.
        if (substNames == null) {
            substNames = new String[0];
        }

        if (substExpr == null) {
            substExpr = new String[0];
        }

        ExprNode2 parsed = ExpressionUtil.parseExpression(expr, true, false);
        if (simplify) {
            parsed = parsed.simplify();
        }

        // One parsed node per substitution expression, in the same order as substExpr, passed
        // alongside substNames.
        ExprNode2[] nodes = new ExprNode2[substExpr.length];

        for(int i = 0; i < nodes.length; ++i) {
            nodes[i] = ExpressionUtil.parseExpression(substExpr[i], true, false, false);
        }

        return this.formatter.formatWithArguments(parsed, substNames, nodes);
    }

    public String format(ExprNode2 expr, String[] substNames, String[] substExpr) {
        if (substNames == null) {
            substNames = new String[0];
        }

        if (substExpr == null) {
            substExpr = new String[0];
        }

        ExprNode2[] nodes = new ExprNode2[substExpr.length];

        for(int i = 0; i < nodes.length; ++i) {
            nodes[i] = ExpressionUtil.parseExpression(substExpr[i], true, false);
        }

        return this.formatter.formatWithArguments(expr, substNames, nodes);
    }

    public String format(ExprNode2 expr) {
        return this.formatter.formatRaw(expr);
    }

    public String format(String expr, String countVariable) {
        ExprNode2 parsed = ExpressionUtil.parseExpression(expr, true, false);
        return this.formatter.formatDerivative(parsed, countVariable);
    }

    public String formatDerivative(String expr) {
        ExprNode2 parsed = ExpressionUtil.parseExpression(expr, true, false);
        // The tree's first child is formatted rather than its root; it is simplified before
        // folding, and coverage output is always on.
        parsed = parsed.getChildNode(0);
        parsed = parsed.simplify();
        parsed = this.foldConstants(parsed);
        return this.formatter.formatExpr(parsed, true);
    }

    /**
     * Walks the tree and reattaches only the children whose result is a different node. An error
     * node whose second child isVariable is re-rendered through formatDerivative and reparsed. If
     * that fails, the node is kept unchanged.
     */
    private ExprNode2 foldConstants(ExprNode2 node) {
        if (!node.isErrorNode()) {
            for(int i = 0; i < node.childCount(); ++i) {
                ExprNode2 child = node.getChildNode(i);
                ExprNode2 result = this.foldConstants(child);
                // Only a changed child is reattached, so untouched subtrees stay in place.
                if (result != child) {
                    result.attachTo(node, i);
                }
            }

            return node;
        } else if (node.getChildNode(1).isVariable()) {
            try {
                // The node's first child is rendered as a derivative with respect to the second
                // child's text and reparsed; the first child of that parse replaces the error
                // node.
                return ExpressionUtil.parseExpression(this.formatter.formatDerivative(node.getChildNode(0), node.getChildNode(1).getText()), false).getChildNode(0);
            } catch (FlException e) {
                // A failed reparse keeps the original error node, so folding does not throw from
                // here.
                return node;
            }
        } else {
            return node;
        }
    }

    public String formatWithName(String expr, String countVariable) {
        ExprNode2 parsed = ExpressionUtil.parseExpression(expr, true, false);
        // Parses without simplifying and returns what the writer's extractCoefficient gives for
        // countVariable.
        return this.formatter.extractCoefficient(parsed, countVariable);
    }
}
