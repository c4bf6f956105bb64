package com.zentaria.util.classes.exprparser;

/**
 * Lexical error of ExprTokenManager. reason is one of the codes below.
 */
@SuppressWarnings("serial")
public class TokenMgrError extends Error
{
  public static final int LEXICAL_ERROR = 0;
  public static final int STATIC_LEXER_ERROR = 1;
  public static final int INVALID_LEXICAL_STATE = 2;
  public static final int LOOP_DETECTED = 3;

  int errorCode;
  private int errorLine;
  private int errorColumn;

  public TokenMgrError(String message, int reason)
  {
    super(message);
    errorCode = reason;
  }

  public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn, String errorAfter, int curChar,
                       int reason)
  {
    this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
         + (eofSeen ? "<EOF> " : "\"" + (char)curChar + "\" (" + curChar + "), ") + "after : \"" + errorAfter + "\"",
         reason);
    this.errorLine = errorLine;
    this.errorColumn = errorColumn;
  }

  public int getErrorLine()
  {
    return errorLine;
  }

  public int getErrorColumn()
  {
    return errorColumn;
  }
}
