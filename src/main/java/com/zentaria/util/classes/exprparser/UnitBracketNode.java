/*
 * Operator node for a unit in square brackets, holding the unit expression as child 0. Positioning
 * moves child 1 into a fresh bracket node placed in this node's parent slot, and unit checking
 * replaces this node in the parent with its checked child, or with the constant 1 when checking
 * fails. unitFactors matches the content against a single unit or one over a unit whose
 * base-dimension vector is {0,0,0,0,1,0,0} and gets a pair of names from the converter.
 * UnitMultiplyNode adds the first name and subtracts the second around its product. Dimension
 * queries parse child 0 in verify mode.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.symbolic.ExpressionConverter;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/** An operator node representing a unit bracket. */
public class UnitBracketNode extends NaryOperator
{
   public UnitBracketNode(int op)
   {
      super(op);
   }
   
   
   @Override
   public ExprNode2 newInstance()
   {
      return new UnitBracketNode(UNIT_MODIFIER);
   }

   
   @Override
   public Object accept(ExprVisitor v, Object data) 
   {
      return v.visit(this, data);
   }
   

   @Override
   public void setPositionRecursive(int iPos, int parserPosition)
   {
      // Only parser position 1 is accepted; any other raises an internal error carrying the node's
      // type id.
      if (parserPosition !=1)
      {
         FlException ex = new FlException("Internal_error_This_node_shouldn't_be_evaluated");
         ex.addParameterPair("Id",String.valueOf(type));
         throw ex;
      }
      super.setPositionRecursive(iPos, parserPosition);
      // Child 1 becomes the only child of a new bracket node, which takes slot iPos in the parent.
      ExprNode2 root = new UnitBracketNode(UNIT_MODIFIER);
      getChildNode(1).attachTo(root, 0);
      root.attachTo(getParentNode(), iPos);
   }
   

   @Override
   public void checkUnits(int indx, IUnitConverter conv, boolean toSI) 
   {
      //Check unit for expression in bracket
      try
      {
         // The content is always checked at index 0 with toSI true, whatever flag was passed in.
         getChildNode(0).checkUnits(0, conv, true);
         // On success the bracket vanishes: its checked child takes slot indx in the parent.
         getChildNode(0).attachTo(getParentNode(), indx);
      }
      catch (FlException ex)
      {
         // Any FlException replaces the bracket with the complex constant 1+0i, so multiplying by
         // it leaves the value unchanged.
         ComplexConstNode oneNode = new ComplexConstNode(1.0, 0.0);
         oneNode.attachTo(getParentNode(), indx);
      }
   }


   /** {@inheritDoc} */
   @Override
   public int[] parseUnits(FlStringList unitVarNames, IUnitConverter unitConv,
                           int pos, boolean verify)
   {
      // The child is always parsed with verify true, whatever the caller passed.
      int units[] = getChildNode(0).parseUnits(unitVarNames, unitConv, 
         pos, true);
      return units;
   }


   @Override
   public Map<String,Integer> getUnitExponents()
   {
      if (childCount()>0)
      {
         return getChildNode(0).getUnitExponents();
      }
      throw new UnitException("Unit_syntax_error");
   }


   /**
    * Walks the subtree with iRight as the index among siblings (-1 once a sibling has failed) and
    * level as depth. It accepts a qualifying variable at level 1 index 0 or level 2 index 2, the
    * number 1 at level 2 index 0, and a divide operator at level 2 index 1. Example: a mult node
    * with children 1, /, u passes as level 1 index 0, then 1 at index 0, / at index 1 and u at
    * index 2.
    */
   private boolean matchUnitPattern(ExprNode2 node, String[] deltaUnits, 
      int iRight, int level, IUnitConverter unitConv)
   {
      if (node.isVariable())
      {
         if (unitConv==null)
            return false;
         String varText = node.getText();
         try
         {
            // A missing vector, a different vector, or an FlException from the converter all count
            // as no match, and deltaUnits is left unwritten.
            int[] dimVector = unitConv.getBaseDimPowers(varText);
            if (dimVector==null)
               return false;
            if (!Arrays.equals(dimVector, new int[]{0,0,0,0,1,0,0}))
               return false;
            // Index 2 at level 2 is the denominator of a 1/unit form, so the factor pair is
            // swapped.
            boolean rightNeighbor = (iRight==2 && level==2);
            System.arraycopy(factorPair(varText, rightNeighbor,unitConv), 
               0, deltaUnits, 0, 2);
            deltaUnits[2] = varText;
            // deltaUnits is already filled here, so a variable in the wrong position still leaves
            // its names behind for unitFactors.
            if (iRight!=0 || level!=1)
            {
               if (!rightNeighbor)
                  return false;
            }
         }
         catch(FlException ex)
         {
            return false;
         }
         return true;
      }
      else if (node.isNumber())
      {
         if (!"1".equals(node.getText()))
            return false;
         if (iRight!=0 || level!=2)
            return false;         
         return true;
      }
      else if (node instanceof ExprMultOp)
      {
         if (iRight!=1 || level!=2)
            return false;
         ExprMultOp mNode = (ExprMultOp) node;
         if (mNode.getOpType()!=ExprMultOp.OpType.DIVIDE)
            return false;         
         return true;
      }
      else
      {
         // Level 0 is the bracket itself. At level 1, only a child 0 passing isMult lets the
         // walk continue. Later children are visited with index -1, so they cannot match, but they
         // can still fill deltaUnits.
         boolean rv = level==0;
         // A node at level 1 can make the walk continue only if it is at index 0 and passes
         // isMult.
         if (iRight==0 && level == 1 && node.isMult())
            rv = true;
         for (int ii=0; ii<node.childCount(); ++ii)
         {
            rv &= matchUnitPattern(node.getChildNode(ii), deltaUnits, 
               rv ? ii : -1, level+1, unitConv);                    
         }
         return rv;
      }
   }


   protected String[] unitFactors(IUnitConverter unitConv)
   {
      // Result layout is first name, second name, unit name; the walk starts at level 0 with index
      // 1 so the bracket itself is accepted.
      String[] rv = new String[3]; 
      if (matchUnitPattern(this, rv, 1, 0,
            unitConv))
         return rv;
      // When the strict pattern fails but a qualifying unit was seen, the formatted content
      // decides: exactly the unit name keeps the pair, "1/" plus the name swaps it, and anything
      // else gives null.
      if (rv[2]!=null)
      {
         if (childCount()==1)
         {
            ExpressionConverter exprCnv = ExpressionConverter.getInstance();
            String str = exprCnv.format(getChildNode(0), null, null);
            if(str.equals(rv[2]))
               return rv;
            else if(str.equals("1/" + rv[2]))
               return new String[]{rv[1], rv[0], rv[2]};
         }
      }
      return null;
   }


   private String[] factorPair(String varText, boolean reverse, 
                               IUnitConverter unitConv)
   {
      // addOrGetFactor with true supplies the two names; reverse swaps them for the 1/unit form.
      String[] deltaStr = unitConv.addOrGetFactor(varText, true);
      if (reverse)
         deltaStr = new String[]{deltaStr[1], deltaStr[0]};
      return deltaStr;
   }
   
   
   @Override
   protected int evalUnitOp(int ii, double sc, 
      FlStringList unitVarNames, IUnitConverter unitConv, int toSI)
   {
      // Component ii of the content's vector is returned; Integer.MIN_VALUE signals no known
      // dimension, which UnitMultiplyNode.evalUnitOp turns into 0.
      int[] dim = getChildNode(0).parseUnits(unitVarNames, unitConv, toSI, true);
      if (dim==null)
         return Integer.MIN_VALUE;
      return dim[ii];
   }
   
   
   @Override
   protected IUnitConverter.Dimension getDimensions(IUnitConverter conv)
   {
      
      try 
      {
         // The content is parsed with an empty name list and position -1; null maps to undefined
         // and a UnitException to inconsistent.
         int[] tmp = getChildNode(0).parseUnits(new FlStringList(), conv, -1, true);
         if (tmp!=null)
            return new IUnitConverter.Dimension(tmp);
         else
            return IUnitConverter.Dimension.undefined();
      }
      catch(UnitException ex)
      {
         return IUnitConverter.Dimension.inconsistent();
      }
   }   
   

   @Override
   public int precedence()
   {
      // 1000 is above the 95 and 100 of the signed unary and unit multiply nodes.
      return 1000;
   }
   
   
   @Override
   public ExprNode2 substitute(Map<String, String> sym, 
                               Map<String, String> units)
   {
      return this;
   }

   
   @Override
   protected void collectSymbols(Set<String> collSymbols, 
      Set<String> collUnitSymbols, Set<ExprNode2> nodes, VariableScope varScope)
   {
      //Symbols inside unit brackets are not collected.
   }
   
   
   @Override
   public void appendTo(StringBuilder sb, Map<String,String> usedSymbols, int toSI)
   {
      // The square brackets wrap whatever the inherited appendTo prints for the children.
      sb.append("[");
      super.appendTo(sb, usedSymbols, toSI);
      sb.append("]");
   }   
}
