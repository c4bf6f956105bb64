package com.zentaria.util.classes.exprparser;

/**
 * The "}" token. newInstance always uses id 27, not this node's own id.
 */
public class ExprStringLiteral extends ExprNonSymbolicNode
{
  public ExprStringLiteral(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprStringLiteral(RBRACE);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }
}
