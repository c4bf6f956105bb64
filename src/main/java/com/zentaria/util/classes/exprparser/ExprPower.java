/*
 * Power node of the expression tree. Each unit path evaluates the base and multiplies its result
 * by the integer from exponent(). parseUnits, evalUnitOp and getDimensions skip the exponent when
 * the base has no units, but getUnitExponents always reads it.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.interfaces.IUnitConverter.Dimension;

import java.util.Map;

/**
 * The power node: child 0 the base, child 1 the ExprPrimary "^", child 2 the exponent.
 * setPositionRecursive folds longer lists into binary nodes.
 */
public class ExprPower extends NaryOperator
{
  public ExprPower(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprPower(POWER);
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
    return PRECEDENCE_POWER;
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
    // The operator text is always ^, whatever child 1 holds.
    ts.append('^');
  }

  @Override
  public void fillArity(int[] retVal)
  {
    retVal[0] = 0;
    retVal[1] = 2;
    retVal[2] = 2;
  }

  /**
   * The exponent as an integer, optionally signed, e.g. 2 in m^2 and -2 in s^-2.
   */
  private int exponent()
  {
    ExprNode2 exp = getChildNode(2);
    int sign = 1;
    // A leading "!" is not taken as a sign, so that exponent stays whole and goes to intValue2 as
    // it is.
    if (exp instanceof SignedUnaryNode && ((SignNode)exp.getChildNode(0)).getSign() != SignNode.BANG)
    {
      sign = ((SignNode)exp.getChildNode(0)).getSign() == SignNode.MINUS ? -1 : 1;
      exp = exp.getChildNode(1);
    }
    try
    {
      // A NumberFormatException from intValue2 becomes Unit_syntax_error.
      return sign * exp.intValue2();
    }
    catch (NumberFormatException ex)
    {
      throw new UnitException("Unit_syntax_error");
    }
  }

  @Override
  public int[] parseUnits(FlStringList unitNameList, IUnitConverter conv, int pos, boolean verifyUnitLabels)
  {
    int[] dims = getChildNode(0).parseUnits(unitNameList, conv, pos, verifyUnitLabels);
    if (dims == null)
      return null;
    int exp = exponent();
    // Example: base powers [0, 1] under exponent -2 become [0, -2].
    for (int i = 0; i < dims.length; i++)
      dims[i] *= exp;
    return dims;
  }

  @Override
  public Map<String, Integer> getUnitExponents()
  {
    Map<String, Integer> units = getChildNode(0).getUnitExponents();
    int exp = exponent();
    // Example: {m=1, s=-1} raised to 2 becomes {m=2, s=-2}.
    units.replaceAll((unit, e) -> e * exp);
    return units;
  }

  /**
   * Only the base holds units; the exponent is a plain number.
   */
  @Override
  public void checkUnits(int index, IUnitConverter converter, boolean verifyUnitLabels)
  {
    // The base is always checked at index 0, whatever index this node was given.
    getChildNode(0).checkUnits(0, converter, verifyUnitLabels);
  }

  @Override
  protected int evalUnitOp(int index, double factor, FlStringList unitNames, IUnitConverter converter, int mode)
  {
    int exp0 = getChildNode(0).evalUnitOp(index, factor, unitNames, converter, mode);
    // A base exponent of 3 under ^2 gives 6. A base exponent of 0 returns 0 without parsing the
    // exponent.
    return exp0 == 0 ? 0 : exp0 * exponent();
  }

  @Override
  protected Dimension getDimensions(IUnitConverter converter)
  {
    Dimension dim = getChildNode(0).getDimensions(converter);
    // An undefined or dimensionless base is returned unchanged, and the exponent is not read.
    if (!dim.isDefined() || dim.isDimensionless())
      return dim;
    try
    {
      int[] powers = dim.getPowers();
      int exp = exponent();
      for (int i = 0; i < powers.length; i++)
        powers[i] *= exp;
      return new Dimension(powers);
    }
    catch (UnitException ex)
    {
      // Unlike parseUnits, a bad exponent here yields an inconsistent dimension instead of
      // throwing.
      return Dimension.inconsistent();
    }
  }
}
