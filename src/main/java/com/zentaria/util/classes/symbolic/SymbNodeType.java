package com.zentaria.util.classes.symbolic;

/**
 * Reference to the set of functions that a symbolic tree node may contain. Note
 * that function types are not strongly typed. That is, the function type may be
 * set to be a plus operator but the current node is not forced to be a
 * BinaryNode. This decision is up to the node implementation.
 */
public enum SymbNodeType {
  INVALID, // Error condition - invalid expression, etc

  // Unary mathematical operators
  UPLUS, UMINUS, NOT, TRANSPOSE,

  // Binary mathematical operators
  PLUS, MINUS, TIMES, DIVIDE, POWER,

  // Binary relational operators
  LT, GT, // Less / greater
  LE, GE, // Less than or equal / greater than or equal
  EQ, NE, // Equals / Not equals

  // Binary logical operators
  AND, OR,

  SQSUM, // Sum of squares

  CROSS, DOT, DBLDOT, // Product node for vector expressions
  SUM,  // fA*A + fB*B + ...
  TERM, // f*x*y*z

  // Atomic node
  IDENTIFIER, // Variable or symbol with a name and attributes
  STRING, // String literal
  UNPARSED_NUMBER,
  CONSTANT,

  // High level functions
  FUNC_CALL, // Function call with args
  DERIVATIVE,

  // Language extensions
  LIST,
  VECTOR,
  UNIT_CONV; // Unit conversion
  
  /**
   * Seed for SymbNode.computeHash.
   */
  public final int hash;
  
  private SymbNodeType() {
    // Hash of the name repeated to at least 16 characters
    String fixedWidthName = this.name();
    // The name doubles until it has at least 16 characters. "EQ" becomes 16 characters, and
    // "UMINUS" grows from 6 to 12 to 24.
    while (fixedWidthName.length() < 16) {
      fixedWidthName += fixedWidthName;
    }
    this.hash = fixedWidthName.hashCode();
  }
};
