/*
 * Basic parse tree node. It keeps a parent link, a child array that grows on demand, a kind used
 * for its printed name, and an optional parser; dump prints it and its subtree, indenting each
 * level by one more space.
 */
package com.zentaria.util.classes.exprparser;

/**
 * ExprNode whose children sit in an array indexed by position. kind indexes
 * ExprParserConstants.tokenNames for toString.
 */
public class BaseNode implements ExprNode
{
	protected ExprNode parent;
	
	protected ExprNode [] children;
	
	protected int kind;
	
	protected ExprParser parser;
	
	public BaseNode(int type)
	{
		kind = type;
	}
	
	public BaseNode(ExprParser parser, int type)
	{
		this(type);
		this.parser = parser;
	}
	
	@Override
	public void beginChildren()
	{
	}
	
	@Override
	public void endChildren()
	{
	}
	
	@Override
	public void setParent(ExprNode parent)
	{
		this.parent = parent;
	}
	
	@Override
	public ExprNode getParent()
	{
		return parent;
	}
	
	@Override
	public void setChild(ExprNode child, int position)
	{
		// The array grows to exactly position + 1 when a higher slot is set. Slots below that
		// position which were never filled stay null, and childCount still counts them because it
		// reports the array length.
		if (children == null)
			children = new ExprNode[position+1];
		else if (position >= children.length)
		{
			ExprNode [] newChildren = new ExprNode[position+1];
			System.arraycopy(children, 0, newChildren, 0, children.length);
			children = newChildren;
		}
		
		children[position] = child;
	}
	
	@Override
	public ExprNode getChild(int position)
	{
		// Before any child is set, children is null, so this throws NullPointerException.
		return children[position];
	}
	
	@Override
	public int childCount()
	{
		return children == null ? 0 : children.length;
	}
	
	@Override
	public Object accept(ExprVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}
	
	@Override
	public String toString()
	{
		return ExprParserConstants.tokenNames[kind];
	}

	public String withPrefix(String prefix)
	{
		return prefix + toString();
	}
	
	public void dump(String prefix)
	{
		System.out.println(withPrefix(prefix));
		// Null slots are skipped. Every non-null child must be a BaseNode, or the cast throws
		// ClassCastException.
		if (children != null)
		{
			for (int i = 0; i < children.length; ++i)
				if (children[i] != null)
					((BaseNode)children[i]).dump(prefix + " ");
		}
	}

}
