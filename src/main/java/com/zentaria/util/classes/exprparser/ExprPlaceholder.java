package com.zentaria.util.classes.exprparser;

/**
 * The ")" token. newInstance always uses id 24, not this node's own id.
 */
public class ExprPlaceholder extends ExprNonSymbolicNode
{
  public ExprPlaceholder(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprPlaceholder(RPAREN);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }
}
