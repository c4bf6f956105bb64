/*
 * Operator node for a derivative. It has kind -1, prints as "(DIFF)" in prefix form, and binds at
 * top precedence. appendTo writes it back in one of two forms: when the leftmost leaf under any
 * error nodes is a variable, as that leaf followed by the second child of each ancestor up to this
 * node; otherwise as d(first, second).
 */
package com.zentaria.util.classes.exprparser;

import java.util.Map;

public class DiffOperator extends NaryOperator
{

	public DiffOperator()
	{
		super(-1);
	}
	
	@Override
	public ExprNode2 newInstance()
	{
		return new DiffOperator();
	}
	
	@Override
	protected boolean isPrefixable()
	{
		return true;
	}
	
	@Override
	public void appendToken(StringBuilder sb)
	{
		if (sb.length() > 0)
			sb.append(' ');
		sb.append("(DIFF)");
	}

	@Override
	public void fillArity(int[] arity)
	{
		// Only the last slot depends on the node, holding its child count.
		arity[0] = 0;
		arity[1] = 1;
		arity[2] = childCount();
	}

	@Override
	public int precedence()
	{
		return Precedence.PRECEDENCE_MAX;
	}
	
	@Override
	public void appendTo(StringBuilder sb, Map<String, String> variableMap, int parentPrecedence)
	{
		int precedence = precedence();
		if (precedence < parentPrecedence)
			sb.append('(');

		ExprNode2 child = getChildNode(0);
		// Error nodes are looked through by following their first child.
		while (child.isErrorNode())
			child = child.getChildNode(0);
		if (child.isVariable())
		{
			child.appendTo(sb, variableMap, precedence);
			// The walk climbs one parent at a time up to this node, printing the second child of
			// each node it reaches.
			while (child != this)
			{
				child = child.getParentNode();
				child.getChildNode(1).appendTo(sb, variableMap, precedence);
			}
		}
		else
		{
			sb.append("d(");
			// Only the first two children are printed, each with parent precedence 0.
			for (int i = 0; i < 2; ++i)
			{
				if (i == 1)
					sb.append(',');
				getChildNode(i).appendTo(sb, variableMap, 0);
			}
			sb.append(')');
		}
	}

	@Override
	public Object accept(ExprVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}
	
}
