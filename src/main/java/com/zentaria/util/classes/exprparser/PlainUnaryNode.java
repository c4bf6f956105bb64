package com.zentaria.util.classes.exprparser;

/** An operator node representing a plain-unary operation. */
public class PlainUnaryNode extends SignedUnaryNode
{
   /**
    * Behaves exactly like SignedUnaryNode. Only newInstance differs, creating type 18.
    */
   public PlainUnaryNode(int op)
   {
      super(op);
   }
   

   @Override
   public ExprNode2 newInstance()
   {
      return new PlainUnaryNode(UNARY_POWER_ARG);
   }
}
