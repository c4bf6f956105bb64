package com.zentaria.util.classes.exprparser;

/**
 * newInstance always uses id 13, not this node's own id.
 */
public class ExprNegationNode extends ExprNonSymbolicNode
{
  public ExprNegationNode(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprNegationNode(LBRACKET);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }
}
