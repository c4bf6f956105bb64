package com.zentaria.util.classes.exprparser;

/**
 * A bracket token leaf: its text is printed as it is and holds no names.
 */
public abstract class ExprNonSymbolicNode extends ExprLeafNode
{
  public ExprNonSymbolicNode(int id)
  {
    super(id);
  }
}
