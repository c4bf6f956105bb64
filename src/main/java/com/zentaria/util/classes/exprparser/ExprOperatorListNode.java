/*
 * An abstract base for n-ary operators whose children are all operands joined by the single symbol
 * from getSymbol. It writes prefix and infix text, rebuilds copies with substituted variables, and
 * walks every child for unit evaluation.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.interfaces.IUnitConverter.Dimension;

import java.util.List;
import java.util.Map;

public abstract class ExprOperatorListNode extends NaryOperator
{

  public ExprOperatorListNode(int id) {
    super(id);
  }

  @Override
  public void appendPrefix(StringBuilder sb) {
    // One symbol is written per gap between operands. For example, three children with "+" give "+
    // +", followed by the children.
    for (int i = 0; i < childCount()-1; i++) {
      // A space goes before each symbol unless it is the first thing in the builder.
      if (i > 0 || sb.length() > 0) {
          sb.append(' ');
      }
      sb.append(getSymbol());
    }
    for (int i = 0; i < childCount(); i++) {
      getChildNode(i).appendPrefix(sb);
    }
  }

  @Override
  public void appendTo(StringBuilder sb, Map<String, String> varUnits, int contextPrecedence)
  {
    int myPrecedence = precedence();
    // Parentheses are added when this operator binds no tighter than its context.
    if (myPrecedence <= contextPrecedence) {
        sb.append('(');
    }
    for (int i=0; i<childCount(); i++)
    {
      if (i > 0) {
          sb.append(' ').append(getSymbol()).append(' ');
      }
      // Child i gets context myPrecedence + i, so later operands need higher precedence to avoid
      // parentheses. For example, at precedence 50 the second child is wrapped up to precedence
      // 51.
      getChildNode(i).appendTo(sb, varUnits, myPrecedence + i);
    }
    if (myPrecedence <= contextPrecedence) {
        sb.append(')');
    }
  }


  /**
   * @return Symbol for operator, e.g. "+"
   */
  protected abstract String getSymbol();


  @Override
  public ExprNode2 substituteVars(List<String> sourceSymbolNames, List<ExprNode2> targetExprs, String symbolScope)
  {
    // A new node is built even when no child changes.
    ExprNode2 newRoot = newInstance();

    for (int i = 0; i < childCount(); i++) {
      ExprNode2 newChild = getChildNode(i).substituteVars(sourceSymbolNames, targetExprs, symbolScope);
      newChild.attachTo(newRoot, i);
    }
    return newRoot;
  }

  @Override
  protected int evalUnitOp(int index, double factor, FlStringList unitNames, IUnitConverter converter, int mode)
  {
    // Every child is visited. The result is 0 whatever they return.
    for (int i=0; i<childCount(); i++) {
      getChildNode(i).evalUnitOp(index, factor, unitNames, converter, mode);
    }

    return 0;
  }

  @Override
  protected Dimension getDimensions(IUnitConverter converter)
  {
    for (int i=0; i<childCount(); i++) {
      getChildNode(i).getDimensions(converter);
    }

    // The children are visited, but the result is always an empty-vector Dimension.
    return new Dimension(new int[0]);

  }

}
