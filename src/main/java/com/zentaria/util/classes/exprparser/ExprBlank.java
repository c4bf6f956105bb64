package com.zentaria.util.classes.exprparser;

/**
 * The "]" token. newInstance always uses id 14, not this node's own id.
 */
public class ExprBlank extends ExprNonSymbolicNode
{
  public ExprBlank(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprBlank(RBRACKET);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }
}
