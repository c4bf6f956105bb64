package com.zentaria.util.classes.symbolic;

/**
 * Composite node - node with a list of children
 */

public abstract  class  CompositeNode  extends  SymbNode {
/**
 * The list reference is final, but setChild replaces its elements in place.
 */
protected final NodeList2 children;

CompositeNode(SymbNodeFactory context1,NodeList2 children1,SymbNodeType type1) {
	super(context1,type1);
	children=new NodeList2(children1);
	}

int childCount() { return children.size(); }
SymbNode getChild(int k) { return this.children.get(k); }
void setChild(int k,SymbNode child) { this.children.set(k,child); }
/**
 * A node counts as constant only with exactly one child, and only when that child is constant.
 */
boolean isConstant() {
	if(children.size() == 1) return children.get(0).isConstant();
	return false;
	}
}
