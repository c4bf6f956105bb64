/*
 * A binary multiply or divide node whose children are laid out as left operand at index 0, an
 * ExprMultOp operator at index 1 and right operand at index 2. Every unit method reads the
 * operator's OpType and combines the two operands' results. parseUnits adds or subtracts
 * dimension-exponent vectors. getUnitExponents merges unit-name exponent maps. evalUnitOp combines
 * one exponent per index, and getDimensions multiplies or divides Dimension objects. lookupUnit
 * passes through the unit of the single non-numeric operand. After positions are set, the node
 * rebalances itself.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.Pair2;
import com.zentaria.util.classes.exprparser.ExprMultOp.OpType;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.interfaces.IUnitConverter.Dimension;
import com.zentaria.util.methods.BaseDimensions;

import java.util.Map;
import java.util.function.Function;

public class ExprMultOpNode extends NaryOperator
{
  public ExprMultOpNode(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprMultOpNode(MULT);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }


  @Override
  public void setPositionRecursive(int positionInParent, int parserPosition) {
      super.setPositionRecursive(positionInParent, parserPosition);
      // Runs only after the base class has positioned the whole subtree.
      rebalance(positionInParent);
  }

  @Override
  public int precedence()
  {
    // Compared against the context precedence when printing, so a lower-precedence child gets
    // parentheses.
    return 90;
  }

  @Override
  protected boolean isPrefixable()
  {
    return true;
  }

  @Override
  public void appendToken(StringBuilder ts)
  {
    if (ts.length() > 0) {
        ts.append(' ');
    }
    // The child at index 1 must be an ExprMultOp; its symbol is the token for the whole node.
    ts.append(((ExprMultOp)getChild(1)).getOpType().getSymbol());
  }

  @Override
  public void fillArity(int[] retVal)
  {
    retVal[0] = 0;
    retVal[1] = 2;
    retVal[2] = 2;
  }


    @Override
    public int[] parseUnits(FlStringList unitNameList, IUnitConverter conv, int pos, boolean verifyUnitLabels)
    {
        ExprNode2 child0 = getChildNode(0);
        ExprMultOp op = (ExprMultOp)getChildNode(1);
        ExprNode2 child1 = getChildNode(2);
        // Both operands are parsed before combining, so unit errors in either side surface first.
        int[] dims1 = child0.parseUnits(unitNameList, conv, pos, verifyUnitLabels);
        int[] dims2 = child1.parseUnits(unitNameList, conv, pos, verifyUnitLabels);

        // A null result means the operand carries no dimensions. When both are null, so is the
        // result.
        if (dims1 == null && dims2 == null) {
            return null;
        }
        if (dims1 == null) {
            // A zero vector stands in for a dimensionless left side. For example, 1 divided by
            // dims [0,0,1] gives [0,0,-1].
            dims1 = new int[BaseDimensions.dimensionCount];
        }
        else if (dims2 == null) {
            // A dimensionless right side leaves the left dims unchanged for both multiply and
            // divide.
            return dims1;
        }

        final ExprMultOp.OpType opType = op.getOpType();
        if (opType.isMultiply()) {
            // dims1 is updated in place, so the array the left child returned becomes the result.
            // For example, [1,0,0] * [0,0,1] gives [1,0,1].
            for (int i = 0; i < dims1.length; i++) {
                dims1[i] += dims2[i];
            }
        }
        else if (opType == OpType.DIVIDE) {
            for (int i = 0; i < dims1.length; i++) {
                dims1[i] -= dims2[i];
            }
        }

        return dims1;
    }

    @Override
    public Pair2<String,String> lookupUnit(Function<String, Pair2<String,String>> variables)
    {
        boolean[] isNumericChild = {getChildNode(0).isNumber(), getChildNode(2).isNumber()};
        // Exactly one operand must be a number. Two numbers or two symbols give null.
        if (isNumericChild[0] == isNumericChild[1]) {
            return null;
        }
        // Index 1 means the right operand, because 2*symbolChild then maps 0 to child 0 and 1 to
        // child 2, skipping the operator.
        int symbolChild = isNumericChild[0] ? 1 : 0;

        ExprMultOp op = (ExprMultOp)getChildNode(1);

        boolean allowed = false;
        final ExprMultOp.OpType opType = op.getOpType();
        if (opType.isMultiply()) {
            allowed = true;
        }
        else if (opType == OpType.DIVIDE)  {
            // Division passes the unit through only when the symbol is on the left. For example,
            // x/2 keeps x's unit, while 2/x gives null.
            allowed = symbolChild == 0;
        }
        if (allowed) {
            return getChildNode(2*symbolChild).lookupUnit(variables);
        }
        return null;
    }

  @Override
  public Map<String, Integer> getUnitExponents()
  {
    ExprNode2 child0 = getChildNode(0);
    ExprMultOp op = (ExprMultOp)getChildNode(1);
    ExprNode2 child1 = getChildNode(2);
    return combineExponents(child0, child1, op.getOpType());
  }

  static Map<String, Integer> combineExponents(ExprNode2 child0, ExprNode2 child1, OpType opType){
    // The left child's map is mutated and returned as the result.
    Map<String, Integer> units0 = child0.getUnitExponents();
    Map<String, Integer> units1 = child1.getUnitExponents();

    // Right-side exponents are added for multiply and subtracted for divide. For example, {m:1} /
    // {m:1, s:1} gives {m:0, s:-1}. A cancelled exponent stays in the map as 0.
    for (Map.Entry<String, Integer> entry : units1.entrySet()) {
      final Integer exp0 = units0.get(entry.getKey());
      if (exp0 == null) {
        if (opType.isMultiply()) {
          units0.put(entry.getKey(), entry.getValue());
        }
        else if (opType == OpType.DIVIDE) {
          units0.put(entry.getKey(), -entry.getValue());
        }
      }
      else {
        if (opType.isMultiply()) {
          units0.put(entry.getKey(), exp0 + entry.getValue());
        }
        else if (opType == OpType.DIVIDE) {
          units0.put(entry.getKey(), exp0 - entry.getValue());
        }
      }

    }

    return units0;
  }

  @Override
  public void checkUnits(int index, IUnitConverter converter, boolean verifyUnitLabels)
  {
    // The operator child at index 1 is skipped. Each operand is checked with its own child index.
    getChildNode(0).checkUnits(0, converter, verifyUnitLabels);
    getChildNode(2).checkUnits(2, converter, verifyUnitLabels);
  }


  @Override
  protected int evalUnitOp(int index, double factor, FlStringList unitNames, IUnitConverter converter, int mode)
  {
    int exp0 = getChildNode(0).evalUnitOp(index, factor, unitNames, converter, mode);
    int exp1 = getChildNode(2).evalUnitOp(index, factor, unitNames, converter, mode);
    OpType op = ((ExprMultOp)getChildNode(1)).getOpType();
    // Any op type that is not multiply subtracts here. For example, exponents 1 and 1 give 2 when
    // multiplied and 0 when divided.
    return op.isMultiply() ? exp0 + exp1 : exp0 - exp1;
  }


  @Override
  protected Dimension getDimensions(IUnitConverter converter)
  {
    Dimension dim0 = getChildNode(0).getDimensions(converter);
    Dimension dim1 = getChildNode(2).getDimensions(converter);
    OpType op = ((ExprMultOp)getChildNode(1)).getOpType();
    // The Dimension objects are combined the same way: multiply, otherwise divide.
    return op.isMultiply() ? dim0.multiply(dim1) : dim0.divide(dim1);
  }
}
