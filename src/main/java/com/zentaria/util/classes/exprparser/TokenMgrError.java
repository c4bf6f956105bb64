/*
 * Lexical error carrying the line and column where ExprTokenManager stopped.
 */
package com.zentaria.util.classes.exprparser;

/**
 * Lexical error of ExprTokenManager.
 */
@SuppressWarnings("serial")
public class TokenMgrError extends Error
{
  /**
   * Set only by the detailed constructor; the message-only constructor leaves both at 0.
   */
  private int errorLine;
  private int errorColumn;

  public TokenMgrError(String message, int reason)
  {
    super(message);
  }

  public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn, String errorAfter, int curChar,
                       int reason)
  {
    // At end of input the message reads "<EOF> "; otherwise it quotes the character and its code,
    // e.g. "#" (35).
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
