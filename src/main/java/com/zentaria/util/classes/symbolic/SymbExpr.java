package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.IntList;
import com.zentaria.util.classes.exprparser.ExprNode2;

import java.util.ArrayList;
import java.util.Map;

/**
 * Contains a symbolic representation of an expression as an expression tree.
 */
public class SymbExpr {
  SymbNode root; // Top level node in the expression root
  int depth;
  IntList cache = new IntList();
  boolean dirty = true;

  SymbExpr(SymbNode root) {
    // The root may be replaced by its simplified form.
    this.root = root.simplifyChildren();
  }

  SymbExpr(ExprNode2 root, SymbNodeFactory context) {
    // Convert the parse tree and bring it to canonical form
    this.root = SymbNode.fromParseTree(root, context).toCanonical().simplifyChildren();
  }
  
  void rewrite(ExpressionWriter writer) {
    // The root is replaced by whatever node the writer returns.
    this.root = writer.simplify(root, true);
  }

  /**
   * Variable substitution method used to rename variables in this expression.
   * 
   * @param rename layers of mappings from old variable to new variable
   * @param uniquePrefix prefix used when creating unique variable names
   */
  void renameVars(ArrayList<Map<SymbVar, SymbVar>> rename, String uniquePrefix) {
    this.root = this.root.renameVars(rename, uniquePrefix);
  }

  @Override
  public String toString() {
    return this.root.toString();
  }
}
