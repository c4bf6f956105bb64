package com.zentaria.util.classes.exprparser;

/**
 * Thrown by the parser on a syntax error. currentToken is the last token consumed; the offending
 * token is currentToken.next, whose position the getters report.
 */
@SuppressWarnings("serial")
public class ParseException extends Exception
{
  public Token currentToken;
  public int[][] expectedTokenSequences;
  public String[] tokenImage;

  public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage)
  {
    super(message(currentToken, expectedTokenSequences, tokenImage));
    this.currentToken = currentToken;
    this.expectedTokenSequences = expectedTokenSequences;
    this.tokenImage = tokenImage;
  }

  public ParseException()
  {
    super();
  }

  private static String message(Token currentToken, int[][] expected, String[] tokenImage)
  {
    Token tok = currentToken.next;
    StringBuilder sb = new StringBuilder("Encountered \"").append(tok.kind == 0 ? tokenImage[0] : tok.image)
      .append("\" at line ").append(tok.beginLine).append(", column ").append(tok.beginColumn).append('.');
    if (expected.length > 0)
      sb.append(expected.length == 1 ? " Was expecting:" : " Was expecting one of:");
    for (int[] seq : expected)
    {
      sb.append(System.lineSeparator()).append("    ");
      for (int kind : seq)
        sb.append(tokenImage[kind]).append(' ');
    }
    return sb.toString();
  }

  /** Line of the offending token, 0 when it is unknown. */
  public int getBeginLine()
  {
    return currentToken == null || currentToken.next == null ? 0 : currentToken.next.beginLine;
  }

  /** Column of the offending token, 0 when it is unknown. */
  public int getBeginColumn()
  {
    return currentToken == null || currentToken.next == null ? 0 : currentToken.next.beginColumn;
  }
}
