/*
 * Table of derivative rules for named functions: each constant holds the function name, its formal
 * argument names and, per argument, the partial derivative as expression text. differentiate
 * applies the chain rule. For each actual argument it builds the product of
 * args.get(i).substitute(wrt) and the matching partial, with formals replaced by actuals, then
 * sums the products left to right. Rule text is turned into SymbNode trees on first use, through
 * ExpressionUtil.parseExpression and SymbNode.fromParseTree.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.exprparser.ExprNode2;
import com.zentaria.util.classes.exprparser.ExpressionUtil;

import java.util.HashMap;

public enum DiffRule {
	ABS ("abs", "x", "sign(x)"),
	ACOS ("acos", "x", "-1/sqrt(1-x^2)"),
	ACOSH ("acosh", "x", "1/sqrt(x^2-1)"),
	ACOT ("acot", "x", "-1/(1+x^2)"),
	ACOTH ("acoth", "x", "1/(1-x^2)"),
	ACSC ("acsc", "x", "-1/x^2/sqrt(1-1/x^2)"),
	ACSCH ("acsch", "x", "-1/x^2/sqrt(1+1/x^2)"),
	ASEC ("asec", "x", "1/x^2/sqrt(1-1/x^2)"),
	ASECH ("asech", "x", "-1/x^2/sqrt(1/x-1)/sqrt(1/x+1)"),
	ASIN ("asin", "x", "1/sqrt(1-x^2)"),
	ASINH ("asinh", "x", "1/sqrt(x^2+1)"),
	ATAN ("atan", "x", "1/(1+x^2)"),
	/**
	 * In two-argument rules the first partial belongs to x and the second to y; the Bessel rules
	 * give the first argument a partial of 0, and max and min use comparisons as partials.
	 */
	ATAN2 ("atan2", "x", "y", "y/(x^2+y^2)", "-x/(x^2+y^2)"),
	ATANH ("atanh", "x", "1/(1-x^2)"),
	BESSELI ("besseli", "x", "y", "0", "(besseli(x-1,y)+besseli(x+1,y))/2"),
	BESSELJ ("besselj", "x", "y", "0", "(besselj(x-1,y)-besselj(x+1,y))/2"),
	BESSELK ("besselk", "x", "y", "0", "-(besselk(x-1,y)+besselk(x+1,y))/2"),
	BESSELY ("bessely", "x", "y", "0", "(bessely(x-1,y)-bessely(x+1,y))/2"),
	COS ("cos", "x", "-sin(x)"),
	COSH ("cosh", "x", "sinh(x)"),
	COT ("cot", "x", "-1/sin(x)^2"),
	COTH ("coth", "x", "-1/sinh(x)^2"),
	CSC ("csc", "x", "-cos(x)*csc(x)^2"),
	CSCH ("csch", "x", "-csch(x)*coth(x)"),
	ERF ("erf", "x", "2/sqrt(pi)*exp(-x^2)"),
	EXP ("exp", "x", "exp(x)"),
	LOG ("log", "x", "1/x"),
	LOG10 ("log10", "x", "1/x/log(10)"),
	LOG2 ("log2", "x", "1/x/log(2)"),
	MAX ("max", "x", "y", "x>y", "x<y"),
	MIN ("min", "x", "y", "x<y", "x>y"),
	SEC ("sec", "x", "sin(x)*sec(x)^2"),
	SECH ("sech", "x", "-sech(x)*tanh(x)"),
	SIGN ("sign", "x", "0"),
	SIN ("sin", "x", "cos(x)"),
	SINH ("sinh", "x", "cosh(x)"),
	SQRT ("sqrt", "x", "1/(2*sqrt(x))"),
	TAN ("tan", "x", "1/cos(x)^2"),
	TANH ("tanh", "x", "1/cosh(x)^2");

	private String name;
	private String[] fargs;
	private String[] pders;
	private NodeList2 fargNodes;
	private NodeList2 pderNodes;

	DiffRule(String name, String farg, String pder) {
		this(name, new String[] {farg}, new String[] {pder});
	}

	DiffRule(String name, String farg1, String farg2, String pder1, String pder2) {
		this(name, new String[] {farg1, farg2}, new String[] {pder1, pder2});
	}

	DiffRule(String name, String [] fargs, String [] pders) {
		this.name = name;
		this.fargs = fargs;
		this.pders = pders;
	}

	public SymbNode differentiate(NodeList2 args, SymbVar wrt, SymbNodeFactory fac) {
		// Nodes are built once, on the first call, with the first factory given. All later calls
		// reuse them. Building them is serialized per rule.
		synchronized (this) {
			if (fargNodes == null) {
				// One dedupMap spans both loops, so each x inside a partial dedupes to the same
				// object as the formal x node, which substituteArgs needs because it matches by
				// identity.
				HashMap<Integer,SymbNode> dedupMap = new HashMap<>();
				NodeList2 newFargNodes = new NodeList2();
				for (String farg : fargs) {
					SymbNode node = new IdentifierNode(fac, fac.getOwner().getVar(farg)).dedupe(dedupMap);
					newFargNodes.add(node);
				}
				NodeList2 newPderNodes = new NodeList2();
				for (String str : pders) {
					ExprNode2 exprNode = ExpressionUtil.parseExpression(str, false);
					SymbNode node = SymbNode.fromParseTree(exprNode, fac).dedupe(dedupMap);
					newPderNodes.add(node);
				}
				pderNodes = newPderNodes;
				// fargNodes is set last because it is the field tested to decide whether building
				// is done.
				fargNodes = newFargNodes;
			}
		}
		// With an empty args list the loop never runs and null is returned; two args give
		// PLUS(TIMES(f0,p0), TIMES(f1,p1)).
		SymbNode result = null;
		for (int i = 0; i < args.size(); ++i) {
			SymbNode partial = substituteArgs(pderNodes.get(i).unwrap(), fargNodes, args);
			SymbNode chainFactor = args.get(i).substitute(wrt);
			SymbNode prod = new BinaryNode(fac, SymbNodeType.TIMES, chainFactor, partial);
			if (i == 0) {
				result = prod;
			} else {
				result = new BinaryNode(fac, SymbNodeType.PLUS, result, prod);
			}
		}
		return result;
	}

	/**
	 * Walks the tree top-down: a node identical (==) to from[i] is replaced whole by to[i] and not
	 * descended into; otherwise each child is rewritten through setChild, and the same, now
	 * modified, node is returned.
	 */
	private static SymbNode substituteArgs(SymbNode node, NodeList2 from, NodeList2 to) {
		for (int i = 0; i < from.size(); ++i) {
			if (node == from.get(i)) {
				return to.get(i);
			}
		}
		int nchildren = node.childCount();
		for (int i = 0; i < nchildren; ++i) {
			node.setChild(i, substituteArgs(node.getChild(i), from, to));
		}
		return node;
	}

	public String getName() {
		return name;
	}
}
