/*
 * Numbers the kinds of an expression grammar from 0 to 31 and pairs each number with a display
 * name, so any class implementing the interface can use the bare constants and look up a kind's
 * label.
 */
package com.zentaria.util.classes.exprparser;

public interface ExprParserConstants {
    public int START = 0;
    public int LIST_START = 1;
    public int VOID = 2;
    public int OR = 3;
    public int AND = 4;
    public int REL = 5;
    public int REL_OP = 6;
    public int ADD = 7;
    public int ADD_OP = 8;
    public int MULT = 9;
    public int MULT_OP = 10;
    public int UNIT = 11;
    public int UNIT_MODIFIER = 12;
    public int LBRACKET = 13;
    public int RBRACKET = 14;
    public int UNARY = 15;
    public int UNARY_OP = 16;
    public int POWER = 17;
    public int UNARY_POWER_ARG = 18;
    public int POWER_OP = 19;
    public int POST_UNARY = 20;
    public int POST_UNARY_OP = 21;
    public int PAREN = 22;
    public int LPAREN = 23;
    public int RPAREN = 24;
    public int VECTOR = 25;
    public int LBRACE = 26;
    public int RBRACE = 27;
    public int FUNCTION = 28;
    public int NUMERIC = 29;
    public int VARIABLE = 30;
    public int STRING = 31;
    /**
     * Indexed by the constants above, so tokenNames[ADD_OP] is "AddOp" and tokenNames[STRING] is
     * "String"; a new kind needs a constant and a name at the same position. Only the array
     * reference is final, not its elements.
     */
    public String[] tokenNames = new String[] {
      "Start",
      "ListStart",
      "void",
      "Or",
      "And",
      "Rel",
      "RelOp",
      "Add",
      "AddOp",
      "Mult",
      "MultOp",
      "Unit",
      "UnitModifier",
      "LBracket",
      "RBracket",
      "Unary",
      "UnaryOp",
      "Power",
      "UnaryPowerArg",
      "PowerOp",
      "PostUnary",
      "PostUnaryOp",
      "Paren",
      "LParen",
      "RParen",
      "Vector",
      "LBrace",
      "RBrace",
      "Function",
      "Numeric",
      "Variable",
      "String",
    };
}
