/*
 * A node with a single operand for prefix plus, minus and not, and for postfix transpose.
 * Simplification pushes the operator into each element of a vector operand and hands plus and
 * minus to a SumNode. Constant folding handles only NOT.
 */
package com.zentaria.util.classes.symbolic;

import java.util.ArrayList;
import java.util.Map;

public class UnaryNode extends SymbNode {
	private SymbNode operand;

	UnaryNode(SymbNodeFactory context1, SymbNodeType type1, SymbNode operand1) {
		super(context1, type1);
		operand = operand1;
		switch (type1) {
		case UPLUS:
		case UMINUS:
		case NOT:
		case TRANSPOSE:
			// Unary operators share binding strength 95; any other type keeps the inherited
			// precedence.
			precedence = 95;
			break;
		default:
			break;
		}
	}

	int childCount() {
		return 1;
	}

	SymbNode getChild(int k) {
		if (k != 0) {
			throw new IndexOutOfBoundsException();
		}
		return operand;
	}

	void setChild(int k, SymbNode child) {
		if (k != 0) {
			throw new IndexOutOfBoundsException();
		}
		operand = child;
	}

	public SymbNode simplifyChildren() {
		// Distributes the operator over a vector: -{a,b} becomes {-a,-b}, and the new VectorNode
		// then simplifies each element.
		if (operand.type == SymbNodeType.VECTOR) {
			NodeList2 children = new NodeList2();
			for (int k = 0; k < operand.childCount(); k++) {
				children.add(new UnaryNode(context, type, operand.getChild(k)));
			}
			return new VectorNode(context, children).simplifyChildren();
		}
		switch (type) {
		case UPLUS:
		case UMINUS:
			// Plus and minus are flattened and then wrapped in a SumNode so the sum logic handles
			// the sign. This changes this node's operand in place.
			operand = operand.flattenAssoc();
			return new SumNode(context, this);
		default:
			break;
		}
		operand = operand.simplifyChildren();
		return this;
	}

	SymbNode replaceChildrenD() {
		operand = operand.replaceChildrenD();
		// Folding applies only once the operand has been reduced to a constant.
		if (operand.getType() != SymbNodeType.CONSTANT) {
			return this;
		}
		switch (type) {
		case NOT:
			// A NaN operand is left unevaluated rather than folded to 0 or 1.
			if (operand.toNumber().isNaN()) {
				return this;
			}
			// Logical not: !0 gives 1 and any other constant, such as !5, gives 0.
			return context.constant(context.isZero(operand) ? 1 : 0);
		default:
			break;
		}
		return this;
	}

	SymbNode substitute(SymbVar var) {
		return new UnaryNode(context, type, operand.substitute(var));
	}

	SymbNode unwrap() {
		return new UnaryNode(context, type, operand.unwrap());
	}

	void appendExpr(StringBuilder sb) {
		switch (type) {
		case UPLUS:
			sb.append('+');
			break;
		case UMINUS:
			sb.append('-');
			break;
		case NOT:
			sb.append('!');
			break;
		default:
			break;
		}
		operand.appendWithPrecedence(sb, precedence);
		// Transpose is written after the operand, so A becomes Aᵀ.
		if (type == SymbNodeType.TRANSPOSE) {
			sb.append('ᵀ');
		}
	}

	SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> varMap, String suffix) {
		SymbNode opr = operand.renameVars(varMap, suffix);
		if (opr == operand) {
			return this;
		}
		return new UnaryNode(context, getType(), opr);
	}

}
