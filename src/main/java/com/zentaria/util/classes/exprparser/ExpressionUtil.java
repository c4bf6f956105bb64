package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.IntList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Syntax analysis wrappers for expression parser classes.
  */
public class ExpressionUtil
{
   /** Cursor for advancing through the expression text and keeping
     * track of the source line/column. "seekLine" is the core cursor
     * positioning method.
     */
   public static class TextCursor implements Cloneable
   {
      /** Construct a cursor for analyzing a text. The cursor starts
        * at the beginning.
        */
      public TextCursor (String text)
      {
         // Position, line and line start all begin at 0, the start of the first line.
         m_text = text;
      }

      /**
       * Shallow copy: the copy shares the text string but moves independently of this cursor.
       */
      public TextCursor copy()
      {
         try {
            return (TextCursor) super.clone();
         }
         catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);  // should not happen
         }
      }

      /** Get the cursor position in the text. */
      public int getPosition()
      {
         return m_pos;
      }

      /** Move cursor by given amount relative to current location. */
      public void advance (int len)
      {
         m_pos += len;
      }

      /** Move the cursor to a given column on a given line, both 0-based,
        * and return the previous cursor position.
        * <p>
        * If the line differs from the remembered line, the text is scanned
        * forward from the current position, counting line breaks, until the
        * line is reached. Otherwise the remembered line start is reused.
        * <p>
        * The calling program must therefore make sure that the cursor
        * position is on the remembered line, or at a later position
        * before the requested line.
        */
      public int seekLine (int col, int line)
      {
         // Returned so callers can restore or compare the position before the seek.
         int posIn = m_pos;
         // Line breaks: "\r\n" and "\n\r" each count as one break, and a repeat of the first break
         // character, as in "\n\n", starts a further empty line.
         if (line != m_line) {
            m_lineStart = m_pos;
            char lastWhite = 0;
            while (m_lineStart < m_text.length()) {
               char c = m_text.charAt(m_lineStart);
               switch (c) {
               case '\n':
               case '\r':
                  if (c == lastWhite) {
                     ++m_line;
                     if (line == m_line) {
                        m_pos = m_lineStart + col;
                        return posIn;
                     }
                  } else if (lastWhite == 0) lastWhite = c;
                  break;

               default:
                  if (lastWhite > 0) {
                     ++m_line;
                     if (line == m_line) {
                        m_pos = m_lineStart + col;
                        return posIn;
                     }
                     lastWhite = 0;
                  }
                  break;
               }
               ++m_lineStart;
            }
            // Requested line lies past the text end: the position ends at text length plus col,
            // beyond the text.
            m_pos = m_lineStart + col;
            return posIn;
         } else {
            // Same line: only the column changes, so moving backwards within the remembered line
            // is allowed.
            m_pos = m_lineStart + col;
            return posIn;
         }
      }

      public int seekNode (ExprNode2 node)
      {
         // Node line and column are 1-based; the cursor works 0-based.
         return seekLine (node.getColumn() - 1, node.getLine() - 1);
      }

      @Override
      public Object clone() throws CloneNotSupportedException
      {
         return copy();
      }

      private final String m_text;
      private int m_pos;      // Current position in text
      private int m_line;     // Current line number in text, 0-based
      private int m_lineStart;// First character in current line, 0-based
   }
       // End of class definition for TextCursor

         // Give exact syntax error info
   static FlException syntaxError (String expr, int column, int line)
   {
            // Check if expression is empty or contains only white space characters
            // because the exception is different from syntax error in general
      boolean nonTrivial = false;
      for (int i = 0; i < expr.length(); ++i)
      {
         if (!Character.isWhitespace(expr.charAt(i)))
         {
            nonTrivial = true;
            break;
         }
      }
      // Empty or whitespace-only input throws here instead of returning, so the caller's throw is
      // never reached.
      if (!nonTrivial)
         throw new ExprParserException("Empty_expression");

            // Find the position in the expression string that corresponds
            // to the reported line and column.
      ExprParserException e = new ExprParserException ("Syntax_error_in_expression",
                                                       line, column);
      e.addParameterPair ("Expression", expr);
      int expectedNewExprPos = 0;
      try {
         expectedNewExprPos = FlStringUtil.columnOnLineToPositionInString (expr, line, column);
      }
      catch (IllegalArgumentException eIgnore) {
            // Ignored; the position stays at the start of the expression
      }
            // Only show a subexpression if the position is not after
            // the expression end.
      if (expectedNewExprPos <= expr.length()) {
         // The snippet holds at most 20 characters from the error position; e.g. position 5 in a
         // 40-character expression gives characters 5 to 24 followed by " ...".
         final int startPos = Math.max (0, expectedNewExprPos);
         final int endPos = Math.min (expr.length(), startPos + 20);
         String subexpr = expr.substring ( startPos, endPos);
         if (endPos < expr.length())
            subexpr += " ...";
         e.addParameterPair ("Subexpression", subexpr);
      }
      e.addParameterPair ("Position", String.valueOf(column));
      // The line is only reported for multi-line input; line 1 is left out.
      if (line > 1)
         e.addParameterPair ("Line", String.valueOf(line));
      return e;
   }  // End of syntaxError

   /**
    * Shared by all threads; every access goes through the synchronized parse methods. cacheSize
    * sums key lengths, not entries.
    */
   private static Map<String,ExprNode2> cache = new HashMap<String,ExprNode2>();

   private static int cacheSize = 0;
   private static int cacheLimit = 50000;

/** Parse the expression with cache.
 * 
 * If the parse tree is found in the cache, the returned tree is normally a
 * clone of the cached tree, except the parameter copyTree is false.
 */
   private static synchronized ExprNode2 parseCached
        (final String expr,
         final int exprParserDefaultPos,
         final boolean isBlock,
         final boolean copyTree)
   {
      return parseCachedOrNew (expr, exprParserDefaultPos, isBlock, copyTree, true);
   }  // End of parseCached

/** Parse the expression, or find the parse tree in the cache.
  */
   private static synchronized ExprNode2 parseCachedOrNew
        (final String expr,
         final int exprParserDefaultPos,
         final boolean isBlock,
         final boolean copyTree,
         final boolean useCache)
   {
      try {
            // The first evaluation of the expression may be expensive
            // so we save the results and reuse them
         final String key = exprParserDefaultPos + "$" + isBlock + "$" + expr;
         if (useCache)
         {
            final ExprNode2 cachedRoot = cache.get (key);
            if (cachedRoot != null)
            {
               ExprNode2 result;
               // Without copying, the caller gets the cached tree itself and must not modify it.
               if (copyTree)
                  result = (ExprNode2) cachedRoot.clone();
               else
                  result = cachedRoot;
               return result;
            }
         }
            // now, we are forced to parse the expression from scratch...
         ExprNode2 root = null;
            // First, quickly catch numerals and plain variable names,
            // which bypasses the trip to the parser
         final FlStringUtil.ExpressionPart exprPart =
            FlStringUtil.getExpressionPart (expr, FlStringUtil.OPTIMIZED);
         // If the text is not accepted by Double.parseDouble, root stays null and the full parser
         // handles it.
         if (exprPart.isNumeral(false)) {
            try {
               final double value = Double.parseDouble (expr);
               ExprNode2 valueNode = new ComplexConstNode (value, expr);
               if (isBlock)
                  root = new ExprSequenceNode();
               else
                  root = new ParenthesizedNode();
               root.setPosition (1, 1);
               valueNode.attachTo (root, 0);
            } catch (NumberFormatException e) {
                  // Not a plain number; it is parsed below
            }
         } else if (exprPart == FlStringUtil.ExpressionPart.Variable) {
            ExprNode2 nameNode = new UnitNameNode (expr.trim());
            nameNode.setPosition (1, 1);
            if (isBlock)
               root = new ExprSequenceNode();
            else
               root = new ParenthesizedNode();
            root.setPosition (1, 1);
            nameNode.attachTo (root, 0);
         }
         if (root == null) {
            ExprParser bp = new ExprParser (new StringReader (expr));
            if (isBlock)
               root = bp.parseBlock();
            else
               root = bp.parse();
            // Only trees from the full parser get this call; the shortcut trees above keep
            // position 1,1.
            root.setPositionRecursive (0, exprParserDefaultPos);
         }
            // It makes no sense to cache expressions that are too long
         if (useCache && expr.length() < cacheLimit / 2) {
            // The key length is added on every insertion, even when put replaces an existing
            // entry.
            cacheSize += key.length();
            ExprNode2 cacheRoot = root;
            if (copyTree) {
                  // The returned tree may be modified, so
                  // we better don't use it in the cache
               cacheRoot = (ExprNode2) root.clone();
            }
            cache.put (key, cacheRoot);
            // Exceeding the limit drops the whole cache, including the entry just added; the
            // returned root is unaffected.
            if (cacheSize > cacheLimit) {
                  // For now, do the simplest cache limitation...
               cacheSize = 0;
               cache.clear();
            }
         }
         return root;
      }
      catch (ParseException e) {
         // TokenMgrError reports lexical errors; it is an Error, so it is caught separately and
         // turned into the same syntax error.
         throw syntaxError (expr, e.getBeginColumn(), e.getBeginLine());
      }
      catch (TokenMgrError e){
         throw syntaxError (expr, e.getErrorColumn(), e.getErrorLine());
      }
   }  // End of parseCachedOrNew

/** Parse expression with cache, and clone parse tree if found in the cache.
 * String parsing is relative slow, therefore implement cache. The quality
 * of the cache implementation is not critical. Always make a clone, because
 * the tree may be unwrapped in place.
 * 
 * @param expr String to parse
 * @param isGeneral See ExprParser
 * @return parsed expression tree
 */
   public static ExprNode2 parseExpression (String expr, boolean isGeneral)
   {
      // Defaults: single expression, not a block, and the result is a copy.
      return parseExpression (expr, isGeneral, false);
   }

   public static ExprNode2 parseExpression (String expr, boolean isGeneral, boolean isBlock)
   {
      return parseExpression (expr, isGeneral, isBlock, true);
   }

   public static ExprNode2 parseExpression (String expr,
                                    boolean isGeneral,
                                    boolean isBlock,
                                    boolean copyTree)
   {
      // isGeneral selects the default position passed to setPositionRecursive: 1 when set, 0
      // otherwise.
      return parseCached (expr,
                          (isGeneral) ? 1 : 0,
                          isBlock,
                          copyTree);
   }

   /* No cache. */
   public static ExprNode2 parseUncached (final String expr, final boolean isBlock)
   {
      // No cache, no numeral or name shortcut, and no setPositionRecursive call, unlike
      // parseExpression.
      try {
         ExprParser bp = new ExprParser (new StringReader (expr));
         ExprNode2 root;
         if (isBlock)
            root = bp.parseBlock();
         else
            root = bp.parse();
         return root;
      }
      catch (ParseException e) {
         throw syntaxError (expr, e.getBeginColumn(), e.getBeginLine());
      }
      catch (TokenMgrError e) {
         throw syntaxError (expr, e.getErrorColumn(), e.getErrorLine());
      }
   }  // End of parseUncached

   public static String simplifyToString
         (final String expr,
          final boolean isGeneral,
          final boolean multipleAllowed)
   {
         // Check for simple expressions. No wrapping of enclosing parentheses make
         // sense.
      boolean simple = true;
      boolean localUnit = true;
      int pos = 0;
      // The loop stops as soon as the text is neither all digits nor all letters. An empty string
      // keeps both flags true and is returned unchanged.
      while (pos < expr.length() && (simple || localUnit))
      {
         final char ch = expr.charAt (pos);
         simple = simple && ch >= '0' && ch <= '9';
         localUnit = localUnit && Character.isLetter (ch);
         ++pos;
      }
      if (simple || localUnit)
         return expr;

         // Remove enclosing parentheses and prohibit
         // multiple top level expressions.
      String stringResult;
      try {
         // The tree is only read here, so the cache is bypassed and nothing is stored.
         ExprNode2 exprNode = parseCachedOrNew (expr,
                           (isGeneral) ? 1 : 0,
                           true,   // all expressions
                           true,   // copyTree, irrelevant
                           false); // do not use cache
         // An empty result means multiple top-level expressions, an empty expression or a syntax
         // error.
         if (!multipleAllowed && exprNode.childCount() > 1)
            return "";
         StringBuilder bldr = new StringBuilder();
         exprNode.appendPrefix (bldr);
         stringResult = bldr.toString();
      }
      catch (FlException e) {
         stringResult = "";
      }
      return stringResult;
   }  // End of simplifyToString

   /**
    * Adds one start leaf and one end leaf per collected subtree: its leftmost and rightmost
    * leaves. A node with no children is added to both lists. Single-child chains are followed
    * down.
    */
   private static void collectLeaves (ExprNode2 root,
                                      List<ExprNode2> startpos,
                                      List<ExprNode2> endpos)
   {
      switch (root.childCount()) {
      case 1:
         collectLeaves (root.getChildNode (0), startpos, endpos);
         break;
      default:
            // Node type 25: collect from the children between the first and the last one
         if (root.getType() == ExprNode2.VECTOR) {
            // With fewer than three children, nothing is collected from this node.
            for (int i = 1; i < root.childCount() - 1; ++i) {
               collectLeaves (root.getChildNode (i), startpos, endpos);
            }
            break;
         }
         {
            ExprNode2 node = root;
            while (node.childCount() > 0)
               node = node.getChildNode (0);
            startpos.add (node);
         }
         {
            ExprNode2 node = root;
            while (node.childCount() > 0)
               node = node.getLastChild();
            endpos.add (node);
         }
         break;
      }
   }

   public static void parseRanges
         (final String expr,
          final IntList startpos,
          final IntList endpos)
   {
      // The lists are cleared before parsing, so they stay empty when a syntax error is thrown.
      startpos.clear();
      endpos.clear();
      try {
            // The expression is parsed enclosed in braces
         final String newExpr = "{" + expr + "}";
         final ParenthesizedNode exprNode
            = new ExprParser (new StringReader (newExpr)).parse();
         final List<ExprNode2> startRoots = new ArrayList<ExprNode2>();
         final List<ExprNode2> endRoots = new ArrayList<ExprNode2>();
         collectLeaves (exprNode, startRoots, endRoots);
         // seekLine only scans forward, so leaves must be sought in text order; collectLeaves
         // yields them left to right.
         final TextCursor cursor = new TextCursor (newExpr);
         for (int i = 0; i < startRoots.size(); ++i) {
            cursor.seekNode (startRoots.get(i));
            int absPos = cursor.getPosition();
            // Offsets refer to expr, not newExpr. E.g. "a,b" becomes "{a,b}": leaf b sits at 3
            // there and is reported as start 2.
            startpos.add (absPos - 1); // Count left bracket
            cursor.seekNode (endRoots.get(i));
            absPos = cursor.getPosition();
            // The end is exclusive: start plus the leaf's text length, e.g. 3 for leaf b above.
            endpos.add (absPos - 1 + endRoots.get(i).getTextLength()); // 1 for left bracket
         }
      }
      catch (ParseException e) {
         // The first line carries the left bracket, so its columns are shifted by one
         throw syntaxError (expr,
                            e.getBeginLine() == 1 ? e.getBeginColumn() - 1 : e.getBeginColumn(),
                            e.getBeginLine());
      }
      catch (TokenMgrError e) {
         throw syntaxError (expr,
                            e.getErrorLine() == 1 ? e.getErrorColumn() - 1 : e.getErrorColumn(),
                            e.getErrorLine());
      }
   }  // End of parseRanges
}
