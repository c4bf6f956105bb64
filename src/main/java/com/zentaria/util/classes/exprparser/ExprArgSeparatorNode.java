/*
 * A parse-tree node with no symbolic behaviour of its own. newInstance makes a fresh node of this
 * class, and accept dispatches to the visitor's matching overload.
 */
package com.zentaria.util.classes.exprparser;

public class ExprArgSeparatorNode extends ExprNonSymbolicNode
{
  public ExprArgSeparatorNode(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprArgSeparatorNode(LPAREN);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }
}
