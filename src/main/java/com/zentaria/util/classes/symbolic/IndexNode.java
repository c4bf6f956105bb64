/*
 * Represents an expression followed by a bracketed unit, such as expr[unit], as a node with
 * exactly two fixed child slots: the base at index 0 and the unit at index 1. Rendering,
 * substitution, unwrapping and renaming all recurse into the base, and rebuild a new node rather
 * than changing this one.
 */
package com.zentaria.util.classes.symbolic;

import java.util.ArrayList;
import java.util.Map;

/**
 * Unit conversion node (expr[unit])
 */
public class IndexNode extends SymbNode {
	private SymbNode base;
	private SymbNode index;

	IndexNode(SymbNodeFactory context1, SymbNode base1, SymbNode index1) {
		super(context1, SymbNodeType.UNIT_CONV);
		base = base1;
		index = index1;
		// A high binding strength, so a looser base such as a sum is put in parentheses before the
		// bracket.
		precedence = 100;
	}

	int childCount() {
		return 2;
	}

	SymbNode getChild(int k) {
		switch (k) {
		case 0:
			return base;
		case 1:
			return index;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	void setChild(int k, SymbNode child) {
		switch (k) {
		case 0:
			base = child;
			break;
		case 1:
			index = child;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	SymbNode substitute(SymbVar var) {
		return new IndexNode(context, base.substitute(var), index);
	}

	SymbNode unwrap() {
		return new IndexNode(context, base.unwrap(), index);
	}

	void appendExpr(StringBuilder sb) {
		base.appendWithPrecedence(sb, precedence);
		sb.append('[');
		// Precedence 0 means nothing inside the brackets is parenthesised, since the brackets
		// already group it.
		index.appendWithPrecedence(sb, 0);
		sb.append(']');
	}

	SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> varMap, String suffix) {
		SymbNode b = base.renameVars(varMap, suffix);
		SymbNode i = index.renameVars(varMap, suffix);
		// Identity comparison: if neither child changed, the same node is shared instead of
		// copied.
		if (b == base && i == index) {
			return this;
		}
		return new IndexNode(context, b, i);
	}

}
