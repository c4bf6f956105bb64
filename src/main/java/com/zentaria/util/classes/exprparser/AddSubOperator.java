/*
 * Leaf node for a plus or minus sign. The string constructor accepts only "+" or "-", throwing
 * FlException for anything else, and keeps the symbol as the node text.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.exceptions.FlException;

public class AddSubOperator extends ExprLeafNode
{

	public AddSubOperator(int kind)
	{
		super(kind);
	}

	public AddSubOperator(String symbol)
	{
		super(8);
		if (!(symbol.equals("+") || symbol.equals("-"))) {
			throw new FlException("Internal parser error.");
		}
		setText(symbol);
	}

	@Override
	public ExprNode2 newInstance()
	{
		return new AddSubOperator(ADD_OP);
	}
	
	@Override
	public Object accept(ExprVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

}
