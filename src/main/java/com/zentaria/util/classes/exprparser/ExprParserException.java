package com.zentaria.util.classes.exprparser;

import com.zentaria.util.exceptions.CsParserException;

/**
 * Expression syntax error, keyed by message; line and column are 1-based.
 */
@SuppressWarnings("serial")
public class ExprParserException extends CsParserException
{
  private final int line;
  private final int column;

  public ExprParserException(String key)
  {
    this(key, 0, 0);
  }

  public ExprParserException(String key, int line, int column)
  {
    super(key);
    this.line = line;
    this.column = column;
  }
}
