/*
 * Marker node for a parenthesis token: visitors get null from it, it prints its text wrapped in
 * parentheses, and symbol substitution leaves it unchanged.
 */
package com.zentaria.util.classes.exprparser;

import java.util.Map;

public class ParenthesisTokenNode extends ExprNode2
{
   public ParenthesisTokenNode()
   {
      super(-2);
   }
   
   @Override
   public ExprNode2 newInstance()
   {
      return new ParenthesisTokenNode();
   }

   @Override
   public Object accept(ExprVisitor v, Object data) { return null; }

   @Override
   public void appendTo(StringBuilder sb, Map<String,String> usedSymbols, int toSI)
   {
      sb.append('(').append(getText()).append(')');
   }


   @Override
   public ExprNode2 substitute(Map<String, String> symbols, 
                               Map<String, String> units)
   {
      return this;
   }
}
