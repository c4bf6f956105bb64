/*
 * A non-symbolic parse-tree node that adds only a fresh-copy factory and double dispatch to the
 * visitor overload for its class.
 */
package com.zentaria.util.classes.exprparser;

public class ExprConstantNode extends ExprNonSymbolicNode
{
  public ExprConstantNode(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprConstantNode(LBRACE);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }
}
