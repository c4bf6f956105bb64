/*
 * An NaryOperator node that routes visitors to their ExprBinaryNode overload, reports a fixed
 * precedence of 95, and whose newInstance builds a POST_UNARY-typed node.
 */
package com.zentaria.util.classes.exprparser;

public class ExprBinaryNode extends NaryOperator
{
   public ExprBinaryNode (int type)
   {
      super (type);
   }

   @Override
   public ExprNode2 newInstance()
   {
      return new ExprBinaryNode (POST_UNARY);
   }

   @Override
   public Object accept(ExprVisitor visitor, Object data)
   {
      return visitor.visit (this, data);
   }  // End of accept

   @Override
   public int precedence()
   {
      return 95;
   }
}
