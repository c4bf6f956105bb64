/*
 * Base for operators that take a variable number of children and print according to precedence. A
 * node left with a single child is replaced in its parent by that child, both after positioning
 * and in rebalance. rebalance also nests more than three children into a chain of new nodes of the
 * same kind. appendTo adds parentheses when the node's precedence does not exceed its parent's.
 */
package com.zentaria.util.classes.exprparser;

import java.util.List;
import java.util.Map;

public abstract class NaryOperator extends ExprNode2
{

	public NaryOperator(int kind)
	{
		super(kind);
	}

	@Override
	public void setPositionRecursive(int positionInParent, int parserPosition)
	{
		super.setPositionRecursive(positionInParent, parserPosition);
		if (childCount() == 1)
			getChildNode(0).attachTo(getParentNode(), positionInParent);
	}
	
	public abstract int precedence();
	
	protected void rebalance(int positionInParent)
	{
		// Two or three children are left as they are.
		if (childCount() == 1) {
			getChildNode(0).attachTo(getParentNode(), positionInParent);
			return;
		}
		// with more than 3 children, nest the children pairwise into
		// a chain of new nodes of this kind
		if (childCount() > 3)
		{
			ExprNode2 lastNewNode = null;
			ExprNode2 topNode = null;
			// Example: children c0 to c4 become N1(N2(c0, c1, c2), c3, c4). Each new node takes a
			// pair in slots 1 and 2 and the next nested node, or c0, in slot 0; the first node
			// built replaces this one in its parent.
			for (int i = childCount()-1; i >= 0; i -= 2)
			{
				if (i == 0)
					getChildNode(i).attachTo(lastNewNode, 0);
				else
				{
					ExprNode2 newNode = newInstance();
					for (int j = 0; j < 2; ++j) {
						getChildNode(i+j-1).attachTo(newNode, j+1);
					}
					
					if (i == childCount()-1)
						topNode = newNode;
					else
						newNode.attachTo(lastNewNode, 0);
							
					lastNewNode = newNode;
				}
			}
			
			topNode.attachTo(getParentNode(), positionInParent);
		}
	}

	@Override
	public ExprNode2 substituteVars(List<String> names, List<ExprNode2> expressions, String prependFunction)
	{
		// Returns the node itself without visiting its children.
		return this;
	}
	
	@Override
	public ExprNode2 substitute(Map<String, String> variableMap,
			Map<String, String> separatorDotMap)
	{
		ExprNode2 [] substTable = new ExprNode2[childCount()];
		boolean allNodesFirst = true;
		for (int i = 0; i < childCount(); ++i)
		{
			ExprNode2 child = getChildNode(i);
			substTable[i] = child.substitute(variableMap, separatorDotMap);
			// Identity, not equality, decides whether a child changed, so a new node is built only
			// when some child substitution returns a different object.
			if (substTable[i] != child)
				allNodesFirst = false;
		}
		
		if (allNodesFirst)
			return this;
		
		ExprNode2 newNode = newInstance();
		for (int i = 0; i < substTable.length; ++i)
			substTable[i].attachTo(newNode, i);
		
		return newNode;
	}
	
	@Override
	public void appendTo(StringBuilder sb, Map<String, String> variableMap, int parentPrecedence)
	{
		int precedence = precedence(); 
		// Equal precedence also gets parentheses. Child i is printed against precedence + i.
		// Example: at precedence 90, child 0 is checked against 90 and child 1 against 91, so a
		// precedence-90 NaryOperator child is parenthesized in either slot.
		if (precedence <= parentPrecedence)
			sb.append('(');
		for (int i = 0; i < childCount(); ++i) {
			ExprNode2 child = getChildNode(i);
			child.appendTo(sb, variableMap, precedence+i);
		}
		if (precedence <= parentPrecedence)
			sb.append(')');
	}
	
}
