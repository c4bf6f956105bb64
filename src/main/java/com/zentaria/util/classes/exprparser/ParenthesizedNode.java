/*
 * Tree node for a parenthesized subexpression that is transparent: unit parsing, unit lookup,
 * exponents, unit checking, symbolic scaling, prefix and infix printing, substitution and mask
 * collection all forward to child 0. Without a child, parseUnits raises a unit syntax error,
 * lookupUnit returns null, getUnitExponents returns an empty map, and the other methods that check
 * the child count do nothing. appendTo adds no parentheses of its own, so the child's text appears
 * bare.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.Pair2;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ParenthesizedNode extends ExprNode2
{
   public ParenthesizedNode()
   {
      super(0);
   }
   
   @Override
   public ExprNode2 newInstance()
   {
      // Copies made through newInstance carry the START id, not the 0 given by the no-argument
      // constructor.
      return new ParenthesizedNode(START);
   }
   
   public ParenthesizedNode(int opId)
   {
      super(opId);
   }


   @Override
   public Object accept(ExprVisitor v, Object data)
   {
      return v.visit(this, data);
   }


   /** {@inheritDoc} */
   @Override public int[] parseUnits(FlStringList unitVarNames, 
      IUnitConverter unitConv, int pos, boolean verify) 
   {
      int[] units = null;
      if (childCount()>0)
      {
         units = getChildNode(0).parseUnits(unitVarNames, unitConv, pos, verify);
      }
      else
      {
         throw new UnitException("Unit_syntax_error");
      }
      return units;
   }

   /** {@inheritDoc} */
   @Override
   public Pair2<String, String> lookupUnit(Function<String, Pair2<String, String>> f)
   {
      if (childCount()>0)
      {
         return getChildNode(0).lookupUnit(f);
      }
      return null;
   }
   
   @Override
   public Map<String,Integer> getUnitExponents()
   {
      if (childCount()>0)
      {
         return getChildNode(0).getUnitExponents();
      }
      return new LinkedHashMap<>();
   }

   /** {@inheritDoc} */
   @Override
   public void checkUnits(int indx, IUnitConverter conv, boolean toSI) 
   {
      //Check units for expression in parentheses
      if (childCount()>0)
      {
         // The child is checked with index 0 whatever indx is, because it sits at slot 0 under
         // this node.
         getChildNode(0).checkUnits(0, conv, toSI);
      }
   }

   /** {@inheritDoc} */
   @Override
   public void evalSymbolic(int indx, double sc, 
      int iSymDim, FlStringList unitVarNames, IUnitConverter unitConv, int toSI)
   {
      if (childCount()>0)
      {
         // The child reports its symbolic dimension for component indx, and it is compared with
         // the dimension this position expects.
         int childSymDim = getChildNode(0).evalUnitOp(indx, sc, unitVarNames, 
            unitConv, toSI);
         if (childSymDim!=iSymDim)
         {
            // The child is scaled by sc raised to the difference, e.g. sc=1000, child dimension 3,
            // expected 1 gives 1000^2 = 1e6.
            double scByPower = Math.pow(sc, childSymDim - iSymDim);
            scaleChild(0, scByPower);
         }
      }
   }

   /** {@inheritDoc} */
   @Override
   public void appendPrefix(StringBuilder sb) 
   {
      if (childCount()>0)
      {
         getChildNode(0).appendPrefix(sb);
      }
   }
   
   /** {@inheritDoc} */
   @Override
   public void appendTo(StringBuilder sb, Map<String,String> usedSymbols, int toSI)
   {
      if (childCount()>0)
      {
         getChildNode(0).appendTo(sb, usedSymbols, toSI);
      }
   }

   /** {@inheritDoc} */
   @Override
   public ExprNode2 substitute(Map<String, String> symbols, 
                               Map<String, String> units)
   {
      // Substitution returns the child's result in place of this node, so the parentheses drop out
      // of the substituted tree.
      return getChildNode(0).substitute(symbols, units);
   }

   /** {@inheritDoc} */
   @Override
   public ExprNode2 substituteVars(List<String> names, List<ExprNode2> expressions, String prependFunction)
   {
      // As with substitute, the child's replacement stands in for this node.
      return getChildNode(0).substituteVars(names, expressions, prependFunction);
   }
   
   @Override
   public Map<String, boolean[]> collectMasks(
      Map<String, Map<String, boolean[]>> dataVars,
      Map<String, Integer> fieldLengths, 
      Map<String, Function<String, Map<String, boolean[]>>> stringFncnMap,
      Map<String, Function<String, Map<String, boolean[]>>> stringFncnMap2)
   {
      // The child's masks are returned unchanged.
      return getChildNode(0).collectMasks(dataVars, 
         fieldLengths, stringFncnMap, stringFncnMap2);
   }
}
