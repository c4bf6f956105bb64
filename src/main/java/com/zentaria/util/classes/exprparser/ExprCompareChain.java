/*
 * Comparison node of the expression tree. Its unit handling reuses ExprConditional's static
 * helpers, which check the operands against each other but give the comparison no dimensions of
 * its own.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.interfaces.IUnitConverter.Dimension;

/**
 * The comparison node (Rel): operands at the even children, ExprRelOp between them.
 * setPositionRecursive folds longer chains into binary nodes.
 */
public class ExprCompareChain extends NaryOperator
{
  public ExprCompareChain(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprCompareChain(REL);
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
    // rebalance runs only after super has set positions throughout the subtree.
    rebalance(positionInParent);
  }

  @Override
  public int precedence()
  {
    return PRECEDENCE_COMPARE;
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
    // Child 1 is the first operator leaf, so a <= b contributes "<=".
    ts.append(getChildNode(1).getText());
  }

  @Override
  public void fillArity(int[] retVal)
  {
    retVal[0] = 0;
    retVal[1] = 2;
    retVal[2] = 2;
  }

  /**
   * The operands must have consistent dimensions; the comparison itself has none.
   */
  @Override
  public int[] parseUnits(FlStringList unitNameList, IUnitConverter conv, int pos, boolean verifyUnitLabels)
  {
    ExprConditional.operandUnits(this, unitNameList, conv, pos, verifyUnitLabels);
    // Null marks "no dimensions", which mergeUnits in a parent accepts next to any operand.
    // Operands that do not match, such as metres against seconds, have already thrown
    // Inconsistent_unit.
    return null;
  }

  @Override
  protected int evalUnitOp(int index, double factor, FlStringList unitNames, IUnitConverter converter, int mode)
  {
    ExprConditional.alignOperands(this, index, factor, unitNames, converter, mode);
    // Returning 0 tells the parent that the result carries no unit exponent to align.
    return 0;
  }

  @Override
  protected Dimension getDimensions(IUnitConverter converter)
  {
    // The mapper turns the operands' combined dimension into dimensionless, whereas
    // ExprConditional keeps it as it is.
    return combineDimensions(converter, dim -> Dimension.dimensionless());
  }
}
