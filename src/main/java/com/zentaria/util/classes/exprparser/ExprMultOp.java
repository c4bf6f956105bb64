/*
 * Multiplicative operator leaf whose text is mapped to an OpType by matching it against each
 * constant's symbol.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.exceptions.FlException;

/**
 * A multiplicative operator leaf: * / × · or :, child 1 of an ExprMultOpNode.
 */
public class ExprMultOp extends ExprLeafNode
{
  public enum OpType
  {
    /**
     * Symbols must equal the leaf text exactly, because getOpType compares them with equals.
     */
    TIMES("*"), DIVIDE("/"), CROSS("\u00d7"), DOT("\u00b7"), DBLDOT(":");

    private final String symbol;

    OpType(String symbol)
    {
      this.symbol = symbol;
    }

    public String getSymbol()
    {
      return symbol;
    }

    /** All but DIVIDE are products, whose operand dimensions add up. */
    public boolean isMultiply()
    {
      // Only "/" makes a quotient; every other symbol counts as a product.
      return this != DIVIDE;
    }
  }

  public ExprMultOp(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new ExprMultOp(MULT_OP);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

  public OpType getOpType()
  {
    for (OpType op : OpType.values())
      if (op.symbol.equals(getText()))
        return op;
    // Text matching no symbol, for example "%", ends here with Internal_parser_error.
    throw new FlException("Internal_parser_error");
  }
}
