package com.zentaria.util.classes.exprparser;

import com.zentaria.util.exceptions.CsParserException;

/**
 * Expression syntax error, keyed by message; line and column are 1-based.
 */
@SuppressWarnings("serial")
public class ExprParserException extends CsParserException
{
  public ExprParserException(String key)
  {
    super(key);
  }

  public ExprParserException(String key, int line, int column)
  {
    super(key);
  }
}
