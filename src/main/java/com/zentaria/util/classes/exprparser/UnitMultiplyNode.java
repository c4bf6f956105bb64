/*
 * Operator node for a value followed by unit brackets. Positioning turns more than two children
 * into a left-nested chain of two-child unit multiplications. Unit checking rejects toSI. It then
 * rewrites a two-child node into an ordinary product of value and bracket, adding the bracket's
 * first name before the product and subtracting its second after it when present, and puts the
 * result in the parent slot. Unit parsing and symbolic evaluation add the two children's
 * dimensions.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;

import java.util.Map;

/**
 * Abstract syntax tree operator for unit multiplication operator. 
 * Can contain several children.
 */
public class UnitMultiplyNode extends NaryOperator
{
   public UnitMultiplyNode(int op)
   {
      super(op);
   }

   @Override
   public ExprNode2 newInstance()
   {
      return new UnitMultiplyNode(UNIT);
   }

   @Override
   public Object accept(ExprVisitor v, Object data) 
   {
      return v.visit(this, data);
   }
   

   @Override
   public void setPositionRecursive(int ipos, int parserPosition)
   {
      // When this node has other than one child, the caller must pass parserPosition 1. Otherwise a
      // syntax error is raised at the column of child 1.
      if (childCount() != 1 && parserPosition!=1)
      {
         CsParserException ex = new CsParserException("Syntax_error_in_expression");
         ex.addParameterPair("Position", 
            String.valueOf(getChildNode(1).getColumn()));
         throw ex;
      }
      super.setPositionRecursive(ipos, parserPosition);
      // Example: children a, b, c give ((a b) c); the first new node takes a and b, the second
      // takes that node and c, and the last one takes slot ipos in the parent.
      if (childCount()>2)
      {
         //Break down the n-ary operator into a chain of binary ones.
         ExprNode2 iniNode = getChildNode(0);
         for (int ii = 1; ii<childCount(); ++ii)
         {
            UnitMultiplyNode item = new UnitMultiplyNode(UNIT);
            item.setPosition(this.getLine(), this.getColumn());                  
            iniNode.attachTo(item, 0);
            getChildNode(ii).attachTo(item, 1);
            iniNode = item;
         }
         iniNode.attachTo(getParentNode(), ipos);
      }

   }


   @Override
   public void appendPrefix(StringBuilder sb) 
   {
      if (sb.length()>0)
         sb.append(' ');

      // Prefix form is (UNIT), the value, then the first child of the bracket node, with no token
      // for the bracket itself.
      sb.append("(UNIT)");
      getChildNode(0).appendPrefix(sb);
      getChildNode(1).getChildNode(0).appendPrefix(sb);
   }


   /** {@inheritDoc} */
   @Override
   public void checkUnits(int indx, IUnitConverter conv, boolean toSI)
   {
      // Reaching this node with toSI set is a unit syntax error.
      if (toSI)
         throw new UnitException("Unit_syntax_error");

      if (childCount()==2)
      {
         UnitBracketNode denUnitBr = (UnitBracketNode) getChildNode (1);

         // Factors are read before the children are checked, because checking the bracket replaces
         // it at slot 1 with its content or the constant 1, and the cast and unitFactors need the
         // bracket itself.
         String[] deltaUnits = denUnitBr.unitFactors(conv);

         //Check units of the value
         getChildNode(0).checkUnits(0, conv, toSI);
         //Check units of the unit bracket
         getChildNode(1).checkUnits(1, conv, toSI);
         ExprNode2 root = getChildNode(0);
         if (deltaUnits!=null && deltaUnits[0]!=null )
         {
            // With names d0 and d1 the value v becomes (v + d0) * unit - d1, each step a
            // three-child node whose child 1 is the operator token.
            ExprNode2 condOp = new ExprConditional(ADD);
            root.attachTo(condOp, 0);

            ExprNode2 addSubOp = new AddSubOperator(ADD_OP);
            addSubOp.setText("+");
            addSubOp.attachTo(condOp, 1);

            ExprNode2 delta = new UnitNameNode(VARIABLE);
            delta.setText(deltaUnits[0]);

            delta.attachTo(condOp, 2);
            root = condOp;
         }
         //Multiply by the bracketed unit
         ExprNode2 multOpNode = new ExprMultOpNode(MULT);
         root.attachTo(multOpNode, 0);

         ExprNode2 opNode = new ExprMultOp(MULT_OP);
         opNode.setText("*");
         opNode.attachTo(multOpNode, 1);

         // Child 1 is whatever the bracket's checkUnits left at slot 1.
         getChildNode(1).attachTo(multOpNode, 2);

         root = multOpNode;

         if (deltaUnits!=null && deltaUnits[1]!=null )
         {
            ExprNode2 condOp = new ExprConditional(ADD);
            root.attachTo(condOp, 0);

            ExprNode2 addSubOp = new AddSubOperator(ADD_OP);
            addSubOp.setText("-");
            addSubOp.attachTo(condOp, 1);

            ExprNode2 delta = new UnitNameNode(VARIABLE);
            delta.setText(deltaUnits[1]);

            delta.attachTo(condOp, 2);
            root = condOp;
         }
         // The rewritten tree replaces this node at slot indx of the parent.
         root.attachTo(getParentNode(), indx);
      }
   }


   /** {@inheritDoc} */
   @Override
   public int[] parseUnits(FlStringList unitVarNames, IUnitConverter unitConv, 
                           int iPos, boolean verify)
   {
      // Verify mode rejects a unit multiplication outright.
      if (verify)
         throw new UnitException("Unit_syntax_error");

      ExprNode2 nChild = getChildNode(0);
      ExprNode2 dChild = getChildNode(1);
      int nDim[] = nChild.parseUnits(unitVarNames, unitConv, iPos, 
         verify);
      int dDim[] = dChild.parseUnits(unitVarNames, unitConv, iPos, 
         verify);
      // A value with no dimensions gives the bracket's vector, and a bracket with none gives null.
      if (nDim==null)
         return dDim;
      if (dDim==null)
         return null;

      // Vectors add component-wise into nDim, e.g. {1,0,...} plus {0,1,...} gives {1,1,...}.
      for (int ii=0; ii<nDim.length; ++ii)
         nDim[ii] += dDim[ii];
      return nDim;
   }


   @Override
   public int precedence()
   {
      return 100;
   }


   @Override
   public Map<String,Integer> getUnitExponents()
   {
      if (childCount()>1)
      {
         // A numeric value contributes no exponents, so only the bracket's are used; otherwise
         // both are combined as a product.
         if (getChildNode(0).isNumber())
            return getChildNode(1).getUnitExponents();
         return ExprMultOpNode.combineExponents(
            getChildNode(0), getChildNode(1), ExprMultOp.OpType.TIMES);
      }
      throw new UnitException("Unit_syntax_error");
   }


   @Override
   protected int evalUnitOp(int indx, double sc, FlStringList unitVarNames, 
      IUnitConverter unitConv, int toSI)
   {
      int leftDim = getChildNode(0).evalUnitOp(indx, sc, unitVarNames, unitConv, 
         toSI);
      int rightDim = getChildNode(1).evalUnitOp(indx, sc, unitVarNames, unitConv, 
         toSI);
      // MIN_VALUE from the bracket means no known dimension, and the result is then 0, not the
      // value's dimension.
      if (rightDim==Integer.MIN_VALUE)
         return 0;
      return leftDim + rightDim;
   }


   @Override
   protected IUnitConverter.Dimension getDimensions(IUnitConverter conv)
   {
      // The value's and the bracket's dimensions are combined with Dimension.multiply.
      IUnitConverter.Dimension resDim = (getChildNode(0).getDimensions(conv)).multiply(
         getChildNode(1).getDimensions(conv));
      return resDim;
   }
}
