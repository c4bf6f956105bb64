/*
 * A list-of-elements node written as {a,b,c}. Substitution and renaming rebuild the list element
 * by element. Simplification also removes nested vectors.
 */
package com.zentaria.util.classes.symbolic;

import java.util.ArrayList;
import java.util.Map;

public class VectorNode extends CompositeNode {

	VectorNode(SymbNodeFactory context1, NodeList2 children1) {
		super(context1, children1, SymbNodeType.VECTOR);
	}

	SymbNode substitute(SymbVar var) {
		NodeList2 nl=new NodeList2();
		for(SymbNode node: children) {
			nl.add(node.substitute(var));
		}
		return new VectorNode(context,nl);
	}

	void appendExpr(StringBuilder sb) {
		sb.append('{');
		boolean first=true;
		for(SymbNode child: children) {
			if(!first) {
				sb.append(",");
			}
			// Elements are written without a precedence check, separated only by commas.
			child.appendExpr(sb);
			first=false;
		}
		sb.append('}');
	}

	SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> varMap, String suffix) {
		NodeList2 ch=renameAll(children, varMap, suffix);
		// The same list coming back means no element was renamed, so this node is reused.
		if(ch==children) {
			return this;
		}
		return new VectorNode(context, ch);
	}

	public SymbNode simplifyChildren() {
		NodeList2 nl=new NodeList2();
		for(SymbNode child: children) {
			child=child.simplifyChildren();
			// Flattens one level after the child is simplified, so {a,{b,c}} becomes {a,b,c}.
			// Since children simplify first, deeper nesting also ends up flat.
			if(child.getType()==SymbNodeType.VECTOR) {
				for(int k=0; k < child.childCount(); k++) {
					nl.add(child.getChild(k));
				}
			} else {
				nl.add(child);
			}
		}
		return new VectorNode(context,nl);
	}
}
