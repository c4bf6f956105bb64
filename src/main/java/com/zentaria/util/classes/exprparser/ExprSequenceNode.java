/*
 * A node holding a list of child expressions. Prefix text marks it with ", " and the child count
 * unless there is exactly one child. Infix text joins the children with spaces. substitute shares
 * unchanged subtrees, and evalSymbolic rescales each child by its unit exponent.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.interfaces.IUnitConverter;

import java.util.Map;

public class ExprSequenceNode extends ExprNode2
{
  public ExprSequenceNode()
  {
    // The no-argument form uses id 1.
    super(1);
  }

  public ExprSequenceNode(int id)
  {
    super(id);
  }


  @Override
  public ExprNode2 newInstance()
  {
    return new ExprSequenceNode(LIST_START);
  }


  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }


  @Override
  public void appendPrefix(StringBuilder sb)
  {
    // A single child is written alone, with no count marker.
    if (childCount() != 1) {
      sb.append(", ").append(childCount());
      for (int i = 0; i < childCount(); i++) {
        getChildNode(i).appendPrefix(sb);
      }
    }
    else {
      getChildNode(0).appendPrefix(sb);
    }
  }

  @Override
  public void appendTo(StringBuilder sb, Map<String, String> varUnits, int contextPrecedence)
  {
    for (int i = 0; i < this.childCount(); i++) {
      if (i > 0) {
          sb.append(" ");
      }
      // Each element is printed at context 0, so no element is parenthesized on account of this
      // node.
      getChildNode(i).appendTo(sb, varUnits, 0);
    }
  }


  @Override
  public ExprNode2 substitute(Map<String, String> varSubst, Map<String, String> funcSubst)
  {
    ExprNode2[] newChildren = new ExprNode2[childCount()];

    boolean isUnchanged = true;
    for (int i = 0; i < childCount(); i++) {
      ExprNode2 child = getChildNode(i);
      newChildren[i] = child.substitute(varSubst, funcSubst);
      isUnchanged = isUnchanged && (newChildren[i] == child);
    }

    // The original node is returned when every child came back as the same instance.
    if (isUnchanged) {
        return this;
    }
    ExprNode2 newRoot = newInstance();
    for (int i = 0; i < newChildren.length; i++) {
      newChildren[i].attachTo(newRoot, i);
    }
    return newRoot;
  }


  @Override
  public void evalSymbolic(int index, double factor, int referenceBase, FlStringList unusedUnits, IUnitConverter converter, int flags)
  {
    for (int i=0; i<childCount(); i++) {
      // The child's exponent is compared with referenceBase. A child at the base is left unscaled.
      int child = getChildNode(i).evalUnitOp(index, factor, unusedUnits, converter, flags);
      if (child != referenceBase) {
        // The scale is factor^(exponent - referenceBase). For example, factor 1000, exponent 2 and
        // base 1 scale by 1000.
        scaleChild(i, Math.pow(factor, child - referenceBase));
      }
    }
  }
}
