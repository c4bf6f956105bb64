package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.exprparser.ComplexConstNode;
import com.zentaria.util.classes.exprparser.ExprNode2;
import com.zentaria.util.classes.exprparser.ExprRelOp;
import com.zentaria.util.classes.exprparser.SignNode;
import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The SymbNode abstract class is the basic building block of a symbolic
 * expression. Nodes in the symbolic tree represent symbolic functions,
 * operators, and literals (numbers, identifiers, strings). 
 */
public abstract class SymbNode {
  protected SymbNodeFactory context; // Current tree construction context 
  protected SymbNodeType type; // Node function type
  protected int precedence; // Precedence level of node operator

  /**
   * Creates a new symbol node with the specified type.
   * 
   * @param context the node construction context
   * @param type the function type
   */
  SymbNode(SymbNodeFactory context, SymbNodeType type) {
    this.context = context;
    this.type = type;
  }

  /**
   * Returns the function type of this node. Several function types may share
   * the same subclass, so using the type instead of instanceof simplifies
   * programming.
   * 
   * @return function type of this symbol node instance
   */
  SymbNodeType getType() {
    return this.type;
  }

  /**
   * Returns the number of immediate child nodes of this node. Leaf nodes, such
   * as constants and identifiers, have zero children.
   */
  abstract int childCount();

  /**
   * Returns the specified child node below this node. Throws an internal error
   * unless overridden by a node with children.
   * 
   * @param i index of specific child
   */
  SymbNode getChild(int i) {
    throw new FlException("Internal_error_symbolic_processing");
  }

  /**
   * Overwrites the specified child node. Throws an internal error unless
   * overridden by a node with children.
   * 
   * @param i child index.
   * @param node new child node
   */
  void setChild(int i, SymbNode node) {
    throw new FlException("Internal_error_symbolic_processing");
  }

  /**
   * Converts this node to a Number. It is used to extract numeric values from
   * tree nodes.<br>
   * By default, nodes do <b>not</b> contain numeric values and an internal
   * error is thrown.
   * 
   * @return numeric value of this node
   */
  Number toNumber() {
    throw new FlException("Internal_error_symbolic_processing");
  }

  /**
   * Determines if this symbolic node is equivalent to a particular node.<br>
   * Nodes are equivalent if their function types are equal, they have the same
   * number of children and all children nodes are identical or equivalent.
   * 
   * @param rhs another node to compare with this one
   * @return true when rhs and this node are equivalent
   */
  boolean equivalentTo(SymbNode rhs) {
    // With no children, matching types alone are enough here, so leaf nodes count as equivalent by
    // type only unless a subclass compares more.
    int childCount = this.childCount();

    // Check simple requirements for equivalence
    if (this.type != rhs.type || childCount != rhs.childCount()) {
      return false;
    }

    for (int i = 0; i < childCount; i++) {
      if (!identicalOrEquals(this.getChild(i), rhs.getChild(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Computes a structural hash from the function type and the hash codes of
   * the children.
   */
  int computeHash() {
    // Each child is folded in as hash * 69069 + childHash, in int arithmetic that wraps on
    // overflow. For children a and b this gives (type.hash * 69069 + a) * 69069 + b, so swapping
    // the children changes the hash.
    int hash = this.type.hash;
    int childCount = this.childCount();
    for (int i = 0; i < childCount; i++) {
      hash = hash * 69069 + this.getChild(i).hashCode();
    }
    return hash;
  }

  /**
   * Returns the node that stands for this node. By default this is the node
   * itself.
   * 
   * @return this node
   */
  SymbNode unwrap() {
    return this;
  }

  /**
   * Recursive call to standardize all children of this node.
   * 
   * @return simplified node of this node's children
   */
  public SymbNode simplifyChildren() {
    // A child may return a different node than itself, so the result is always stored back with
    // setChild.
    for (int i = 0, childCount = this.childCount(); i < childCount; i++) {
      SymbNode child = this.getChild(i);
      child = child.simplifyChildren();
      this.setChild(i, child);
    }
    return this;
  }

  /**
   * Processes chains of unary and binary plus/minus nodes. The chain is walked
   * with an explicit stack, and every child that is not part of the chain is
   * flattened recursively. Other node types simplify their children.
   * 
   * @return this node or its simplified form
   */
  SymbNode flattenAssoc() {
    Stack<SymbNode> queue;
    SymbNode root;

    switch (this.type) {
    case UPLUS:
    case UMINUS:
    case PLUS:
    case MINUS:
      // Walk the plus/minus chain with an explicit stack
      queue = new Stack<>();
      root = this;

      // Chain nodes are pushed instead of recursed into, so a long +/- chain does not deepen the
      // Java call stack. Chain nodes keep their place in the tree, and only the nodes below them
      // are replaced.
      queue.push(root);
      while (!queue.empty()) {
        root = queue.pop();

        for (int i = 0, childCount = root.childCount(); i < childCount; i++) {
          SymbNode child = root.getChild(i);

          switch (child.type) {
          case UPLUS:
          case UMINUS:
          case PLUS:
          case MINUS:
            // Continue along the chain
            queue.push(child);
            break;
          default:
            // Flatten the sub-tree below the chain
            root.setChild(i, child.flattenAssoc());
          }
        }
      }
      // The chain root is never replaced by this pass.
      return this;
    default:
      return this.simplifyChildren();
    }
  }

  /**
   * Normalizes multiplication sign chains. The base implementation recurses
   * through chains of sign, multiplication and division nodes; other node
   * types simplify their children.
   * 
   * @return this node or its simplified form
   */
  SymbNode normalizeSign() {
    SymbNode node;

    switch (this.type) {
    case UPLUS:
    case UMINUS:
    case TIMES:
    case DIVIDE:
      // Simplify children
      for (int i = 0, childCount = this.childCount(); i < childCount; i++) {
        node = this.getChild(i);
        node = node.normalizeSign();
        this.setChild(i, node);
      }
      return this;
    default:
      return this.simplifyChildren();
    }
  }

  /**
   * Recursively calls this method on all child nodes. Any child node that
   * overrides this method may replace itself.
   * 
   * @return this node with processed children
   */
  SymbNode replaceChildrenC() {
    for (int i = 0, childCount = this.childCount(); i < childCount; i++) {
      SymbNode child = this.getChild(i);
      child = child.replaceChildrenC();
      this.setChild(i, child);
    }
    return this;
  }

  /**
   * Recursively calls this method on all child nodes. Any child node that
   * overwrites this method should change itself.
   * 
   * @return a simplified version of this node
   */
  SymbNode replaceChildrenD() {
    for (int i = 0, childCount = this.childCount(); i < childCount; i++) {
      SymbNode child = this.getChild(i);
      child = child.replaceChildrenD();
      this.setChild(i, child);
    }
    return this;
  }

  /**
   * Replaces all duplicate node instances with a single definition. For example
   * The list [z, z, z] is turned into [a, a, a] where all 'a' values point to
   * the same object. Table keys are node hash code values, and table values
   * are symbolic subexpressions.
   * 
   * @param subExpressions map of hash code keys and equivalent nodes
   * @return simplified version of this node or a duplicate entry in
   *         subExpressions
   */
  SymbNode dedupe(HashMap<Integer, SymbNode> subExpressions) {
    // Simplify children
    for (int i = 0, endIdx = this.childCount(); i < endIdx; i++) {
      // Children are deduped first, so equivalent children are usually the same instance by now.
      // That lets identicalOrEquals succeed on the reference check.
      SymbNode child = this.getChild(i);
      child = child.dedupe(subExpressions);
      this.setChild(i, child);
    }

    // Simplify this node
    Integer hashKey = this.computeHash();
    // The table holds one node per hash. A node that has the same hash but is not equivalent
    // overwrites the stored entry, and the earlier node can no longer be matched later.
    SymbNode equivalent = subExpressions.get(hashKey);
    if (equivalent != null && this.equivalentTo(equivalent)) {
      // Promote existing duplicate
      return equivalent;
    } else {
      // Store this subexpression
      subExpressions.put(hashKey, this);
      return this;
    }
  }

  /**
   * Folds constants in the children of this node. Outside of sum nodes, a
   * child term that consists of a single factor with coefficient 1 is replaced
   * by that factor.
   * 
   * @param foldAll passed on to the children
   * @return this node and whether anything was folded
   */
  Result foldConstants(boolean foldAll) {
    // Simplify children
    boolean childFolded = false;
    
    for (int i = 0, childCt = this.childCount(); i < childCt; i++) {
      // Simplify this child
      Result result = this.getChild(i).foldConstants(foldAll);
      SymbNode child = result.node;
      this.setChild(i, child);
      childFolded |= result.changed;
      
      // SUM keeps its TERM children, since each one carries its own coefficient. Under any other
      // parent, a term of 1 * x is replaced by x.
      if (this.type != SymbNodeType.SUM) {
        // If this node's child is a total term node, then it needs some reduction
        if (child.type == SymbNodeType.TERM) {
          SymbTerm childTerm = (SymbTerm) child;

          // Check for special case
          if (childTerm.numeratorCount() == 1 && childTerm.denominatorCount() == 0 && childTerm.getCoefficient().equalsValue(1.0)) {
            // Grandchild is the product of a single factor with a parent coefficient of 1.
            childFolded = true;
            // This overwrites the term stored just above with its single numerator factor, child
            // 0.
            this.setChild(i, child.getChild(0));
          }
        }
      }
    }
    return new Result(this, childFolded);
  }

  /**
   * Substitutes all dependent variables with their explicit evaluation within
   * equations. Definitions are resolved on first use, and a variable met again
   * while its own definition is being resolved is reported as a cyclic
   * dependency.
   * 
   * @param porder The order of the constraints (porder[0] gives the first variable to solve for)
   * @param equations definitions of the variables in porder
   * @param vstatus resolution state of each variable in porder
   * @return Same equations but dependencies resolved with true equation
   *         dependencies
   */
  Result resolveDependencies(SymbVar[] porder, NodeList2 equations, SearchStatus[] vstatus) {
    // Substitute all deferred identifier nodes with their definitions.
    boolean childFolded = false;

    // Get specific dependent variable to substitute
    if (this.type == SymbNodeType.IDENTIFIER) {
      IdentifierNode thisNode = (IdentifierNode) this;
      SymbVar replaceVar = thisNode.getVariable();

      // Look for specific variable to substitute
      for (int i = 0; i < porder.length; i++) {
        // Variables are matched by reference, not by equals. Index i refers to the same variable
        // in porder, equations and vstatus.
        if (replaceVar == porder[i]) {
          // Identifier found
          childFolded = true;
          SymbNode def;

          // Determine if this variable is substituted, being substituted, or
          // left alone
          switch (vstatus[i]) {
          case INITIAL:
            // Mark variable as currently substituting and begin substitution
            // process
            vstatus[i] = SearchStatus.IN_PROGRESS;
            def = equations.get(i);
            def = def.resolveDependencies(porder, equations, vstatus).node;
            // The resolved definition is stored so that later uses take the COMPLETED branch and
            // reuse it without walking it again. The same definition object may then appear at
            // several places in the tree.
            equations.set(i, def);
            vstatus[i] = SearchStatus.COMPLETED;
            break;
          case IN_PROGRESS:
            // This node is already being substituted. 
            // Throw an error since there is a dependency cycle
            FlException ex = new FlException("Cyclic_dependencies");
            ex.addParameterPair("Variable_name", porder[i].getName());
            throw ex;
          case COMPLETED:
            // This node already has substituted definition nodes, such as when
            // multiple substitutions point to the same substituted variable
            def = equations.get(i);
            break;
          default:
            continue;
          }

          // The identifier is replaced by its definition. An identifier not listed in porder falls
          // through and is returned unchanged.
          return new Result(def.unwrap(), childFolded);
        }
      }
    } 
    else {
      // Recursive call to all children of this node
      int childCt = this.childCount();
      // Children after the first are not resolved and stay as they are.
      if (this.getType().equals(SymbNodeType.UNIT_CONV)) {
        childCt = 1;  // only resolve the first argument
      }
      for (int i = 0; i < childCt; i++) {
        Result foldChage = this.getChild(i).resolveDependencies(porder, equations, vstatus);
        this.setChild(i, foldChage.node);
        childFolded |= foldChage.changed;
      }
    }
    return new Result(this, childFolded);
  }

  /**
   * Creates a copy of this symbolic function where <code>var</code> is
   * substituted.
   * 
   * @param var identifier to substitute in this expression
   * @return substituted this node
   */
  abstract SymbNode substitute(SymbVar var);

  /**
   * Appends the string representation of this function expression. This
   * operation is often called pretty-printing.
   */
  void appendTo(StringBuilder sb) {
    appendWithPrecedence(sb, 0);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(); 
    this.appendTo(sb); 
    return sb.toString();
  }

  /**
   * This method appends the string expression of this node to a string
   * builder, enclosing it with parenthesis when the precedence level of this
   * node is lower than {@code parentPrecedence}.
   * 
   * @param expr current expression string buffer
   * @param parentPrecedence precedence level of the owning object around this
   *          expression
   */
  void appendWithPrecedence(StringBuilder expr, int parentPrecedence) {
    // Parentheses are added only for a strictly lower precedence. A child with precedence 1 under
    // a parent that passes 2 is wrapped, and a child with equal precedence is not. appendTo passes
    // 0, so a top node with non-negative precedence is never wrapped.
    if (precedence < parentPrecedence) {
      expr.append('(');
    }
    appendExpr(expr);
    if (precedence < parentPrecedence) {
      expr.append(')');
    }
  }

  /**
   * Appends the display representation of this expression. Implemented by
   * subclasses.
   * 
   * @param sb current expression string buffer
   */
  abstract void appendExpr(StringBuilder sb);

  // ===== General methods =====
  /**
   * Determines if two nodes are identical or equivalent.
   * 
   * @param l a node to compare with r
   * @param r another node to compare with l
   * @return true when the nodes are the same object or equivalent
   */
  static boolean identicalOrEquals(SymbNode l, SymbNode r) {
    // The reference check short-circuits the structural comparison. l must not be null.
    return l == r || l.equivalentTo(r);
  }


  /**
   * Searches this node's hierarchy for the node representation of var. If the
   * node is found, it is returned; otherwise null is returned.
   * 
   * @param var Variable with name of identifier to locate
   * @return identifier node of the queried variable or null if not found
   */
  SymbNode findVarNode(SymbVar var) {
    // Default node does not contain variables
    return null;
  }

  /**
   * Identifies all variables in an expression.
   * 
   * @param varSet map that is cleared and then filled with the variables of
   *          this expression
   * @param reservedFuncs collection of names passed on to the collection
   *          state
   */
  void collectVariables(Map<OccurrenceOrder, Set<SymbVar>> varSet, Collection<String> reservedFuncs) {
    // Any earlier contents of varSet are lost, and each call starts with a new collection state.
    varSet.clear();
    collectVariablesInto(varSet, new OccurrenceOrder(reservedFuncs));
  }

  /**
   * Recursively called with child nodes. Used by collectVariables().
   * 
   * @param vars variables found in this expression tree
   * @param stats collection state shared by all nodes
   */
  protected void collectVariablesInto(Map<OccurrenceOrder, Set<SymbVar>> vars, OccurrenceOrder stats) {
    for (int i = 0, childCt = this.childCount(); i < childCt; i++) {
      SymbNode child = this.getChild(i);
      child.collectVariablesInto(vars, stats);
    }
  }

  // ===== Functions related to renaming variables =====

  /**
   * Creates a copy of this expression in which variables have been renamed.
   * 
   * @param replacements layers of mappings from old variable to new variable
   * @param uniquePrefix prefix used when creating unique variable names
   * @return renamed expression tree
   */
  abstract SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> replacements, String uniquePrefix);

  /**
   * Used to rename a set of variables with unique node copies.
   */
  protected static NodeList2 renameAll(NodeList2 def, ArrayList<Map<SymbVar, SymbVar>> replacementLayers, String uniquePrefix) {
    boolean changed = false;
    // The copy is filled with the renamed nodes. Change is detected by reference, so a renameVars
    // call that returns its own node counts as unchanged.
    NodeList2 renamedDefs = new NodeList2(def);
    for (int i = 0; i < renamedDefs.size(); i++) {
      SymbNode toRename = renamedDefs.get(i);
      SymbNode renamed = toRename.renameVars(replacementLayers, uniquePrefix);
      renamedDefs.set(i, renamed);
      changed = changed || toRename != renamed;
    }

    // Callers get the original list back when nothing changed, so they can test for changes by
    // identity.
    if (changed) {
      return renamedDefs;
    } else {
      // Nothing was renamed, keep the original list
      return def;
    }
  }

  public SymbNode toCanonical() {
    // Children are converted before this node and stored back, because a child may be replaced.
    for (int i=0, childCount = this.childCount(); i < childCount; i++) {
      SymbNode child = this.getChild(i);
      child = child.toCanonical();
      this.setChild(i,  child);
    }
    return this;
  }

  /**
   * Converts an arbitrary parse tree into a standardized symbolic tree
   * representation.
   * 
   * @param rhs parse tree
   * @param context context necessary to construct this tree
   * @return equivalent symbolic tree that represents a tree structure
   */
  public static SymbNode fromParseTree(ExprNode2 rhs, SymbNodeFactory context) {
    BinaryNode binNode;
    UnaryNode uniNode;
    SymbNode leftNode, rightNode;
    String op;
    int sign;
    SymbNodeType type;
    double imagVal;

    // Convert node values to a symbolic representation
    switch (rhs.getType()) {
    case -1:
      // d(u,x): child 0 is u, child 1 the variable x
      leftNode = fromParseTree(rhs.getChildNode(0), context);
      return new DerivativeNode(context, leftNode, context.getOwner().getVar(rhs.getChildNode(1).getText()));

    case ExprNode2.START:
      return fromParseTree(rhs.getChildNode(0), context);

    case ExprNode2.LIST_START:
      NodeList2 itemNodes = new NodeList2();
      for (int i = 0, dimCt = rhs.childCount(); i < dimCt; i++) {
        SymbNode symbNode = fromParseTree(rhs.getChildNode(i), context);
        itemNodes.add(symbNode);
      }
      return new ListNode(context, itemNodes);

    case ExprNode2.OR:
    case ExprNode2.AND:
      // Chain of logical operators, combined from left to right
      SymbNode root;
      // Type 4 gives AND and type 3 gives OR. Children a, b, c become ((a op b) op c).
      type = rhs.getType() == ExprNode2.AND ? SymbNodeType.AND : SymbNodeType.OR;

      root = fromParseTree(rhs.getChildNode(0), context);
      for (int i = 1; i < rhs.childCount(); i++) {
        rightNode = fromParseTree(rhs.getChildNode(i), context);
        binNode = new BinaryNode(context, type, root, rightNode);
        root = binNode;
      }
      return root;
      
    case ExprNode2.REL:
      leftNode = fromParseTree(rhs.getChildNode(0), context);
      rightNode = fromParseTree(rhs.getChildNode(2), context);
      // An unknown relational op code does not throw. The node is built with type INVALID.
      type = SymbNodeType.INVALID;
      ExprRelOp relOp = (ExprRelOp) rhs.getChildNode(1);
      
      switch (relOp.getOpCode()) {
      case 0:
        type = SymbNodeType.GT;
        break;
      case 1:
        type = SymbNodeType.GE;
         break;
      case 2:
        type = SymbNodeType.LT;
        break;
      case 3:
        type = SymbNodeType.LE;
         break;
      case 4:
        type = SymbNodeType.EQ;
        break;
      case 5:
        type = SymbNodeType.NE;
         break;
      default:
        break;
      }
      
      binNode = new BinaryNode(context, type, leftNode, rightNode);
      return binNode;

    case ExprNode2.ADD:
      leftNode = fromParseTree(rhs.getChildNode(0), context);
      rightNode = fromParseTree(rhs.getChildNode(2), context);
      
      String opt = rhs.getChildNode(1).getText();
      // Any operator text other than "+" becomes MINUS.
      if(opt.equals("+")) {
        type = SymbNodeType.PLUS;
      } else {
        type = SymbNodeType.MINUS;
      }
      binNode = new BinaryNode(context, type, leftNode, rightNode);
      return binNode;

    case ExprNode2.MULT:
      op = rhs.getChildNode(1).getText();
      // Child 1 holds the operator text, and children 0 and 2 hold the operands.
      if ("*".equals(op)) {
        type = SymbNodeType.TIMES;
      } else if ("/".equals(op)) {
        type = SymbNodeType.DIVIDE;
      } else if ("×".equals(op)) {
        type = SymbNodeType.CROSS;
      } else if (":".equals(op)) {
        type = SymbNodeType.DBLDOT;
      } else if ("·".equals(op)) {
        type = SymbNodeType.DOT;
      } else {
        throw new FlException("#Internal error: Unknown operator.");
      }

      // Convert hierarchy
      leftNode = fromParseTree(rhs.getChildNode(0), context);
      rightNode = fromParseTree(rhs.getChildNode(2), context);

      binNode = new BinaryNode(context, type, leftNode, rightNode);
      return binNode;

    case ExprNode2.UNIT:
      return new IndexNode(context, fromParseTree(rhs.getChildNode(0), context), fromParseTree(rhs.getChildNode(1), context));

    case ExprNode2.UNIT_MODIFIER:
      return fromParseTree(rhs.getChildNode(0), context);

    case ExprNode2.UNARY:
    case ExprNode2.UNARY_POWER_ARG:
      // Sign 0 gives UPLUS and 1 gives UMINUS. Any other value gives NOT.
      sign = ((SignNode) rhs.getChildNode(0)).getSign();
      if (sign == SignNode.PLUS) {
        type = SymbNodeType.UPLUS;
      } else if (sign == SignNode.MINUS) {
        type = SymbNodeType.UMINUS;
      } else {
        type = SymbNodeType.NOT;
      }
      leftNode = fromParseTree(rhs.getChildNode(1), context);
      uniNode = new UnaryNode(context, type, leftNode);

      return uniNode;

    case ExprNode2.POWER:
      leftNode = fromParseTree(rhs.getChildNode(0), context);
      rightNode = fromParseTree(rhs.getChildNode(2), context);
      binNode = new BinaryNode(context, SymbNodeType.POWER, leftNode, rightNode);
      return binNode;

    case ExprNode2.POST_UNARY:
      // Only the transpose post-unary operator is supported
      op = rhs.getChildNode(1).getText();
      switch (op) {
      case "ᵀ":
        leftNode = fromParseTree(rhs.getChildNode(0), context);
        uniNode = new UnaryNode(context, SymbNodeType.TRANSPOSE, leftNode);
        return uniNode;
      default:
        throw new FlException("#Internal error: Unknown post-unary operator.")
            .addParameterPair("Operator", op);
      }

    case ExprNode2.VECTOR:
      NodeList2 componentNodes = new NodeList2();
      for (int i = 0; i < rhs.childCount(); i++) {
        SymbNode symbNode = fromParseTree(rhs.getChildNode(i), context);
        componentNodes.add(symbNode);
      }
      return new VectorNode(context, componentNodes);

    case ExprNode2.FUNCTION:
      NodeList2 argNodes = new NodeList2();
      // Child 0 holds the function name, so the arguments start at index 1.
      for (int i = 1; i < rhs.childCount(); i++) {
        SymbNode symbNode = fromParseTree(rhs.getChildNode(i), context);
        argNodes.add(symbNode);
      }
      return new FunctionCallNode(context, rhs.getChildNode(0).getText(), argNodes);

    case ExprNode2.NUMERIC:
      // Deal with imaginary parts
      ComplexConstNode ndBase = (ComplexConstNode) rhs;

      // The real part is always emitted, even when it is 0.
      SymbNode symbSum = context.constant(ndBase.realValue());

      imagVal = ndBase.imagValue();
      // For real part 0, imaginary part 3 and text "3j", the result is 0 + 3 * j. A 'j' at
      // position 0 does not count, and "i" is used instead.
      if (imagVal != 0.0) {
        // Check for distinction between i and j characters
        final String iVarName = ndBase.getText().indexOf('j') > 0 ? "j" : "i";

        // Add the symbolic factor to this imaginary power node
        SymbNode idNode = context.variable(iVarName);
        SymbNode coeffNode = context.constant(imagVal);
        SymbNode binType = new BinaryNode(context, SymbNodeType.TIMES, coeffNode, idNode);
        symbSum = new BinaryNode(context, SymbNodeType.PLUS, symbSum, binType);
      }
      return symbSum;

    case ExprNode2.VARIABLE:
      // Identifiers, where inf and nan become numeric constants
      if ("inf".equals(rhs.getText()) || "Inf".equals(rhs.getText())) {
        return context.constant(Double.POSITIVE_INFINITY);
      }
      if ("nan".equals(rhs.getText()) || "NaN".equals(rhs.getText())) {
        return context.constant(Double.NaN);
      }
      return context.variable(rhs.getText());

    case ExprNode2.STRING:
      return new StringLiteralNode(context, rhs.getText());

    default:
      throw new FlException("Parse_error").addParameterPair("Id", rhs.getType());
    }
  }

  /**
   * @return true if all children of this node are constants. That is, the
   *         entire node hierarchy has constants only.
   */
  boolean isConstant() {
    // Nodes without children return true here unless they override this method.
    for (int i = 0, childCount = this.childCount(); i < childCount; i++) {
      SymbNode child = this.getChild(i);
      if (!child.isConstant()) {
        return false;
      }
    }
    return true;
  }

  // *** Glossary ***

  /** Indicates the current search and replacement progress of nodes */
  enum SearchStatus {
    INITIAL, IN_PROGRESS, COMPLETED
  }

  /**
   * The Result class contains the return pair of an operation. The node may be
   * the original parent node or a substituted replacement node, while changed
   * determines if a visited node has changed.
   */
  static class Result {
    /**
     * A fresh Result is created for each call. The node may be shared by several places in the
     * tree.
     */
    public SymbNode node; // Newly formed equivalent node
    public boolean changed; // Denotes a change, addition or deletion, to the
                            // the base expression node.

    /**
     * Updates the current node reference and returns the method result.
     * 
     * @param node new node
     * @param changed true only when this node has been changed from processing
     */
    public Result(SymbNode node, boolean changed) {
      this.node = node;
      this.changed = changed;
    }
  }
}
