/*
 * Holds one variable record for the symbolic package: the SymbVar it wraps, an offset that
 * paddedName renders as trailing apostrophes, a Type, a text value, an index starting at -1,
 * dependencies, a SymbNode, references and an order. Apart from the final symbol and offset, the
 * fields are package-private and mutable.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.IntList;
import com.zentaria.util.methods.FlStringUtil;

import java.util.Collections;
import java.util.List;

public class DaeVar
{
   final SymbVar symbol;
   final int offset;
   Type type;
   String text;
   int index;

   enum Type { ALGEBRAIC, DISCR_ALGEBRAIC, CONSTANT, STATE, ELIMINATED, DERIVATIVE, EXTERNAL };

   IntList dependencies = new IntList();
   SymbNode node;
   /**
    * Starts as the shared immutable empty list, so adding to it throws; it has to be replaced with
    * a new list first.
    */
   List<DaeSystem.VarDerivative> references = Collections.emptyList();
   int order = 0;

   DaeVar (final SymbVar symbol, final int offset, final Type type, final String text)
   {
      this.symbol = symbol;
      this.offset = offset;
      this.type = type;
      this.text = text;
      this.index = -1;
   }

   DaeVar (final SymbVar symbol, final int offset, final Type type, int order, final String text)
   {
      this.symbol = symbol;
      this.offset = offset;
      this.type = type;
      this.text = text;
      this.index = -1;
      this.order = order;
   }

   /**
    * Derives a variable from v with the same symbol and type and offset v.offset plus the given
    * amount; text becomes "0", and order stays 0 rather than copying v's.
    */
   DaeVar (final DaeVar v, final int offset)
   {
      this.symbol = v.symbol;
      this.offset = v.offset + offset;
      this.type = v.type;
      this.text = "0";
      this.index = -1;
   }

   /**
    * The name followed by one apostrophe per offset (derivative order).
    */
   String paddedName()
   {
      // For example, name x with offset 2 pads to length 3, giving x''.
      return FlStringUtil.padRight (symbol.getName(), '\'', symbol.getName().length() + offset);
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append (symbol.toString());
      sb.append ("(").append (type.name()).append(")");
      return sb.toString();
   }

   public String qualifiedName (final String sep)
   {
      return symbol.getName().concat(sep).concat(symbol.getType().name()).concat(sep).concat(type.name());
   }
}
