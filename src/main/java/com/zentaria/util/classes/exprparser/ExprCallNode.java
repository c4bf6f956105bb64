/*
 * A leaf node that routes visitors to their ExprCallNode overload; newInstance returns a fresh
 * node typed POST_UNARY_OP.
 */
package com.zentaria.util.classes.exprparser;

public class ExprCallNode extends ExprLeafNode
{
   public ExprCallNode (int type)
   {
      super (type);
   }

   @Override
   public ExprNode2 newInstance()
   {
      return new ExprCallNode (POST_UNARY_OP);
   }

   @Override
   public Object accept(ExprVisitor visitor, Object data)
   {
      return visitor.visit (this, data);
   }  // End of accept
}
