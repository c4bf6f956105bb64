package com.zentaria.util.classes.exprparser;

import java.util.Arrays;
import java.util.List;

/**
 * A relational operator leaf: one of &lt; &lt;= &gt; &gt;= == !=.
 */
public class ExprRelOp extends ExprLeafNode
{
  private static final List<String> OPS = Arrays.asList(">", ">=", "<", "<=", "==", "!=");

  public ExprRelOp(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprRelOp(REL_OP);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

  /**
   * @return 0 for &gt;, 1 &gt;=, 2 &lt;, 3 &lt;=, 4 ==, 5 !=, or -1 for any other text.
   */
  public int getOpCode()
  {
    return OPS.indexOf(getText());
  }
}
