package com.zentaria.util.classes.exprparser;

/**
 * Token kinds of ExprTokenManager, 0 to 31. tokenImage names each kind in parse error messages.
 */
public interface ExprTokenConstants
{
  String[] tokenImage = {
    "<EOF>", "<WHITESPACE>", "\",\"", "\"(\"", "\")\"", "\"[\"", "\"]\"", "\"{\"", "\"}\"", "\"||\"", "\"&&\"",
    "\"<\"", "\"<=\"", "\">\"", "\">=\"", "\"==\"", "\"!=\"", "\"!\"", "\"+\"", "\"-\"", "\"*\"", "\"/\"", "\"^\"",
    "\"\u1d40\"", "\"\u00d7\"", "\"\u00b7\"", "\":\"", "<IDENTIFIER>", "<LETTER>", "<NUMBER>", "<IMAGINARY>",
    "<STRING>",
  };
}
