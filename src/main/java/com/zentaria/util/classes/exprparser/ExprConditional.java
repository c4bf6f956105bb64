package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.interfaces.IUnitConverter.Dimension;

/**
 * The additive node (Add): operands at the even children, AddSubOperator "+" or "-" between
 * them. setPositionRecursive folds longer lists into binary nodes.
 */
public class ExprConditional extends NaryOperator
{
  public ExprConditional(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprConditional(ADD);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

  @Override
  public void setPositionRecursive(int positionInParent, int parserPosition)
  {
    super.setPositionRecursive(positionInParent, parserPosition);
    rebalance(positionInParent);
  }

  @Override
  public int precedence()
  {
    return PRECEDENCE_ADD;
  }

  @Override
  protected boolean isPrefixable()
  {
    return true;
  }

  @Override
  public void appendToken(StringBuilder ts)
  {
    if (ts.length() > 0)
      ts.append(' ');
    ts.append(getChildNode(1).getText());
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
    return operandUnits(this, unitNameList, conv, pos, verifyUnitLabels);
  }

  /**
   * The common dimensions of the operands at the even children, or null when none has any. Not
   * accepted inside a unit.
   */
  static int[] operandUnits(ExprNode2 node, FlStringList unitNameList, IUnitConverter conv, int pos,
                            boolean verifyUnitLabels)
  {
    if (verifyUnitLabels)
      throw new UnitException("Unit_syntax_error");
    int[] dims = null;
    for (int i = 0; i < node.childCount(); i += 2)
    {
      int[] childDims = node.getChildNode(i).parseUnits(unitNameList, conv, pos, verifyUnitLabels);
      if (dims == null)
        dims = childDims;
      else
        mergeUnits(dims, childDims, conv);
    }
    return dims;
  }

  /**
   * Folds other into into: both must be consistent, and null (no dimensions) fits anything.
   */
  public static void mergeUnits(int[] into, int[] other, IUnitConverter converter)
  {
    if (into != null && other != null && !converter.isConsistent(into, other, false))
      throw new UnitException("Inconsistent_unit");
  }

  @Override
  protected int evalUnitOp(int index, double factor, FlStringList unitNames, IUnitConverter converter, int mode)
  {
    return alignOperands(this, index, factor, unitNames, converter, mode);
  }

  /**
   * Rescales each operand (even child) to the exponent of the first operand with a nonzero one,
   * as MatrixNode does for its entries, and returns that exponent.
   */
  static int alignOperands(ExprNode2 node, int index, double factor, FlStringList unitNames, IUnitConverter converter,
                           int mode)
  {
    int[] exps = new int[node.childCount()];
    int common = 0;
    for (int i = 0; i < exps.length; i += 2)
    {
      exps[i] = node.getChildNode(i).evalUnitOp(index, factor, unitNames, converter, mode);
      if (common == 0)
        common = exps[i];
    }
    for (int i = 0; common != 0 && i < exps.length; i += 2)
      if (exps[i] != common)
        node.scaleChild(i, Math.pow(factor, exps[i] - common));
    return common;
  }

  @Override
  protected Dimension getDimensions(IUnitConverter converter)
  {
    return combineDimensions(converter, dim -> dim);
  }
}
