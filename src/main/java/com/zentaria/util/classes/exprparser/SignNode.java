/*
 * Leaf node for a unary sign token whose kind is found lazily. getSign scans the token text for
 * the first '+', '-' or '!', caches the matching constant, and raises an internal parser error if
 * none of them occurs.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.exceptions.FlException;

/** A leaf node holding a sign token. */
public class SignNode extends ExprLeafNode
{
   /**
    * Cached result of getSign, meaningful only once parsed is true.
    */
   private int sign;
   
   private boolean parsed = false;
   
   /** +, - sign */
   public static final int PLUS = 0;
   public static final int MINUS = 1;
   public static final int BANG = 2;
  
   public SignNode(int op)
   {
      super(op);
   }

   
   @Override
   public ExprNode2 newInstance()
   {
      return new SignNode(UNARY_OP);
   }

   
   @Override
   public Object accept(ExprVisitor v, Object data) 
   {
      return v.visit(this, data);
   }
   
   
   /**
    * Returns sign type.
    *
    * @return  the sign</br>
    *   0 : plus</br>
    *   1 : minus</br>
    *   2 : bang
    */
   public int getSign()
   {
      if (!parsed)
      {
         String txt = getText();
         // Other characters are skipped, so a text such as " -" yields MINUS.
         int i = 0;
         for (; i<txt.length(); ++i)
         {
            if (txt.charAt(i)=='+')
            {
               sign = PLUS;
               break;
            }
            else if (txt.charAt(i)=='-')
            {
               sign = MINUS;
               break;
            }
            else if (txt.charAt(i)=='!')
            {
               sign = BANG;
               break;
            }
         }
         // The loop ran to the end without a break, so no sign character was found.
         if (i==txt.length())
            throw new FlException("Internal_parser_error");
         // Set only after a successful scan, so a failed scan is repeated on the next call.
         parsed = true;
      }
      return sign;
   }
}
