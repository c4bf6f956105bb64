/*
 * Contract for parse tree nodes: parent and indexed child links, hooks called around attaching
 * children, and visitor dispatch.
 */
package com.zentaria.util.classes.exprparser;

public interface ExprNode 
{
	void beginChildren();
	
	void endChildren();
	
	void setParent(ExprNode parent);
	
	ExprNode getParent();
	
	void setChild(ExprNode child, int position);
	
	ExprNode getChild(int position);
	
	int childCount();
	
	Object accept(ExprVisitor visitor, Object data);
}
