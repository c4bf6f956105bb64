/*
 * Leaf node for a string literal. Prefix output gives the raw text with its length, infix output
 * goes through single-quote encoding, and substitution leaves it unchanged. Mask collection
 * applies only when the literal is an argument of a function call whose name, taken from the
 * parent's child 0, is registered in the first or second string-function map; the first map is
 * tried first, and otherwise an empty map is returned.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.methods.FlStringUtil;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

public class StringLiteralNode extends ExprNode2
{
   /**
    * Stored apart from getText, so it can differ from the text length; it stays 0 until
    * setTextLength is called.
    */
   private int textLength;
   
   
   public StringLiteralNode(int op)
   {
      super(op);
   }
   
   
   @Override
   public ExprNode2 newInstance()
   {
      return new StringLiteralNode(STRING);
   }


   @Override
   public Object accept(ExprVisitor v, Object data)
   {
      return v.visit(this, data);
   }


   @Override
   public void appendPrefix(StringBuilder sb) 
   {
      if (sb.length()>0)
         sb.append(' ');
      // Prefix form is a pair of double quotes, the text length, then the text, e.g. abc gives ""
      // 3 abc; the length marks where text holding spaces ends.
      sb.append("\"\" ").append(getText().length()).append(' ').append(getText());
   }


   @Override
   public int getTextLength()
   {
      return textLength;
   }


   /**
    * @param length the length of the literal as written, quotes included
    */
   public void setTextLength(int length)
   {
      textLength = length;
   }
   

   @Override
   public void appendTo(StringBuilder sb, Map<String,String> usedSymbols, int toSI)
   {
      sb.append(FlStringUtil.encodeSingleQuotedString(getText()));
   }


   @Override
   public ExprNode2 substitute(Map<String, String> symbols, 
                               Map<String, String> units)
   {
      return this;
   }
   

   @Override
   public Map<String, boolean[]> collectMasks(
      Map<String, Map<String, boolean[]>> dataVars, 
      Map<String, Integer> fieldLengths,
      Map<String, Function<String, Map<String, boolean[]>>> stringFncnMap, 
      Map<String, Function<String, Map<String, boolean[]>>> stringFncnMap2)
   {
      assert childCount() == 0;
      String fncName = getParentNode().getChildNode(0).getText();
      if (getParentNode() instanceof FunctionCallNode && 
            stringFncnMap.containsKey(fncName))
      {
         // The registered function receives the literal text, and its map is returned as the
         // result.
         return  stringFncnMap.get(fncName).apply(getText());     
      }
      else if (getParentNode() instanceof FunctionCallNode && 
            stringFncnMap2.containsKey(fncName))
      {
         return  stringFncnMap2.get(fncName).apply(getText());    
      }
      return Collections.EMPTY_MAP;
   }
}
