package com.zentaria.util.classes.exprparser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of parse nodes with nested marks. A mark records the stack size at the moment a node's
 * children began, so the nodes pushed since then become that node's children.
 */
public class NodeStack
{
	private List<ExprNode> nodes = new ArrayList<ExprNode>();
	private List<Integer> marks = new ArrayList<Integer>();
	/**
	 * size always equals nodes.size(). mark is the size at the innermost open mark, and marks
	 * holds the enclosing ones.
	 */
	private int size = 0;
	private int mark = 0;
	private boolean reduced;
	
	public boolean isReduced()
	{
		return reduced;
	}
	
	public void clear()
	{
		nodes.clear();
		marks.clear();
		size = 0;
		mark = 0;
	}
	
	public ExprNode first()
	{
		return nodes.get(0);
	}
	
	public void push(ExprNode node)
	{
		nodes.add(node);
		++size;
	}
	
	public ExprNode pop()
	{
		// we've popped past the most recent mark
		if (--size < mark)
			mark = marks.remove(marks.size()-1);
		
		return nodes.remove(nodes.size()-1);
	}
	
	public ExprNode top()
	{
		return nodes.get(nodes.size()-1);
	}
	
	// number of nodes pushed since the most recent mark
	public int pendingSize()
	{
		return size - mark;
	}
	
	// pops all nodes above the most recent mark and drops that mark
	public void unwindMark(ExprNode node)
	{
		while (size > mark)
			pop();
		
		mark = marks.remove(marks.size()-1);
	}
	
	public void openMark(ExprNode node)
	{
		marks.add(mark);
		mark = size;
		node.beginChildren();
	}
	
	public void reduce(ExprNode node, int numChildren)
	{
		// The enclosing mark is restored before popping, so popping the children does not drop it
		// a second time.
		mark = marks.remove(marks.size()-1);

		// Children are popped from the top into positions numChildren-1 down to 0, so the first
		// node pushed becomes child 0.
		while (numChildren-- > 0)
		{
			ExprNode child = pop();
			child.setParent(node);
			node.setChild(child, numChildren);
		}
		
		node.endChildren();
		
		push(node);
		
		// record the fact that this reduce was performed
		reduced = true;
	}
	
	/**
	 * Discarding leaves the pending nodes on the stack as they are and only closes the mark.
	 */
	public void reduceOrDiscard(ExprNode node, boolean reduce)
	{
		if (reduce)
			reduce(node, pendingSize());
		
		else
		{
			mark = marks.remove(marks.size()-1);
			reduced = false;
		}
	}
	
}
