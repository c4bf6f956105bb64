package com.zentaria.util.classes.exprparser;

/**
 * The power operator leaf "^", child 1 of an ExprPower.
 */
public class ExprPrimary extends ExprLeafNode
{
  public ExprPrimary(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprPrimary(POWER_OP);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }
}
