/*
 * Operator node for a unary sign applied to an operand, with a SignNode at child 0 and the operand
 * at child 1. Unit queries read the sign first: for '+' and '-' the operand's units, dimensions
 * and exponents pass through, while '!' yields no units, a dimension of 0 or dimensionless, or an
 * empty exponent map. Mask collection handles only '!', and variable substitution rebuilds the
 * node only for '!'.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.Pair2;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.methods.ArrayUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SignedUnaryNode extends NaryOperator
{
   public SignedUnaryNode(int op)
   {
      super(op);
   }

   
   @Override
   public ExprNode2 newInstance()
   {
      return new SignedUnaryNode(UNARY);
   }

   @Override
   public Object accept(ExprVisitor v, Object data) 
   {
      return v.visit(this, data);
   }


   @Override
   public int precedence()
   {
      // 95 is lower than the 100 returned by UnitMultiplyNode and the 1000 returned by
      // UnitBracketNode.
      return 95;
   }


   @Override
   protected boolean isPrefixable()
   {
      return true;
   }


   @Override
   public void appendToken(StringBuilder sb)
   {
      if (sb.length()>0)
         sb.append(' ');
      // Unary plus and minus are written as U+ and U-, any other sign as '!'.
      int sign = ((SignNode) getChild(0)).getSign();
      if (sign==SignNode.PLUS)
         sb.append("U+");
      else if (sign== SignNode.MINUS)
         sb.append("U-");
      else
         sb.append('!');
   }


   @Override
   public void fillArity(int[] arity)
   {
      // Each of the three arity entries is 1, for the single operand.
      arity[0] = arity[1] = arity[2] = 1;
   }


   /** {@inheritDoc} */
   @Override
   public int[] parseUnits(FlStringList unitVarNames, IUnitConverter unitConv,
                           int pos, boolean verify)
   {
      // In verify mode any signed expression is a unit syntax error, raised before the sign is
      // read.
      if (verify)
         throw new UnitException("Unit_syntax_error");
      if (((SignNode) getChild(0)).getSign()== SignNode.BANG)
         return null;
      return getChildNode(1).parseUnits(unitVarNames, unitConv, pos, verify);
   }


   /** {@inheritDoc} */
   @Override
   public Pair2<String, String> lookupUnit(Function<String, Pair2<String, String>> f)
   {
      switch (((SignNode) getChild(0)).getSign())
      {
         case SignNode.PLUS:
         case SignNode.MINUS:
            return getChildNode(1).lookupUnit(f);
         default:
            return null;
      }
   }


   /** {@inheritDoc} */
   @Override
   public Map<String,Integer> getUnitExponents()
   {
      if (((SignNode) getChild(0)).getSign()== SignNode.BANG)
         return new LinkedHashMap<>();
      else
         return getChildNode(1).getUnitExponents();
   }


   @Override
   protected int evalUnitOp(int indx, double sc, FlStringList unitVarNames, 
      IUnitConverter unitConv, int toSI)
   { 
      // The operand is evaluated even under '!', then its dimension is dropped so negation yields
      // 0.
      int symDim = getChildNode(1).evalUnitOp(indx, sc, unitVarNames, unitConv, toSI);
      return ((SignNode) getChild(0)).getSign()==SignNode.BANG 
             ? 0 : symDim;
   }


   @Override
   protected IUnitConverter.Dimension getDimensions(IUnitConverter conv)
   {
      // As in evalUnitOp, the operand's dimensions are computed first and replaced by
      // dimensionless for '!'.
      IUnitConverter.Dimension dim = getChildNode(1).getDimensions(conv);
      return ((SignNode) getChild(0)).getSign()==SignNode.BANG 
             ? IUnitConverter.Dimension.dimensionless() : dim;
   }


   /** {@inheritDoc} */
   @Override
   public ExprNode2 substituteVars(List<String> names, List<ExprNode2> expressions, String prependFunction)
   {
      // For '+' and '-' the node is returned as is; under '!' a fresh node is built from the same
      // sign node and the operand's substituted result.
      if (((SignNode) getChild(0)).getSign()!=SignNode.BANG)
         return this;
      ExprNode2 newNode = newInstance();
      // The sign node moves over without substitution.
      getChildNode(0).attachTo(newNode, 0);

      getChildNode(1).substituteVars(names, expressions, prependFunction).attachTo(newNode, 1);

      return newNode;
   }


   @Override
   public Map<String, boolean[]> collectMasks(
      Map<String, Map<String, boolean[]>> dataVars, 
      Map<String, Integer> fieldLengths,
      Map<String, Function<String, Map<String, boolean[]>>> stringFncnMap, 
      Map<String, Function<String, Map<String, boolean[]>>> stringFncnMap2)
   {
      // These checks run only with assertions enabled: a sign, then an operand that is a unit name
      // or another signed unary.
      assert childCount() == 2;
      assert getChildNode(0) instanceof SignNode;
      assert getChildNode(1) instanceof UnitNameNode || 
             getChildNode(1) instanceof SignedUnaryNode;
      if (((SignNode) getChildNode(0)).getSign()==SignNode.BANG)
      {
         Map<String, boolean[]> s = getChildNode(1).collectMasks(
            dataVars, fieldLengths, stringFncnMap, stringFncnMap2);
         HashMap<String, boolean[]> rv = new HashMap<>();
         // The result has an entry for every field in fieldLengths; a field absent from the
         // operand's masks passes an all-false array of that field's length to ArrayUtil.not, e.g.
         // length 3 gives [false,false,false].
         for (Map.Entry<String, Integer> e : fieldLengths.entrySet())
         {
            boolean[] vals = s.getOrDefault(e.getKey(),
               new boolean[e.getValue()]);
            rv.put(e.getKey(), ArrayUtil.not(vals));                  
         }
         return rv;
      }
      else
         throw new UnsupportedOperationException("Unsupported_expression_X#"+toString());
   }
}
