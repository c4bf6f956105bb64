package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.IntList;
import com.zentaria.util.classes.exprparser.ExprNode2;
import com.zentaria.util.classes.exprparser.ExpressionUtil;
import com.zentaria.util.classes.exprparser.UnitNameNode;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.logger.FlLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PrimitiveIterator;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

/**
 * Symbolic index reduction system for differential algebraic equations (DAEs).
 */
public class DaeSystem {
  public static final boolean VERBOSE = false;

  // System properties to enable debugging.
  private static final boolean daeLogEnabled = "true".equals(System.getProperty("cs.daelog", "false"));
  private static final String outputFile = System.getProperty("cs.daeoutputfile"); // ';'-separated debug output

  private static final int NO_INDEX = -1;

  private final String systemName;
  private final SymbolicContext symbols = new SymbolicContext();
  private final ArrayList<DaeVar> vars = new ArrayList<>();   // The main variables list.
  private ArrayList<SymbExpr> equations = new ArrayList<>();  // The equations list.
  private final SymbNodeFactory nodeFactory = new SymbNodeFactory(symbols);
  private final ExpressionWriter simplifier = new ExpressionWriter(symbols);
  private final HashMap<SymbVar,Integer> varIndex = new HashMap<>(); // Mapping of variables to variable list.
  private final HashMap<Integer,int[]> chains = new HashMap<>();     // Equation chains, keyed by variable index.
  private final Collection<String> knownNames = new HashSet<>();
  private SymbVar independentVar;

  private EliminationLog debugTrace;

  private static final boolean CHECK_INVARIANTS = true;
  private static final boolean STRICT_MODE = true;

  public DaeSystem(String systemName) {
    this.systemName = systemName;
  }

  /**
   * Add a name that is passed on when variables are collected from expressions.
   */
  public void addKnownName(String n) {
    knownNames.add(n);
  }

  /**
   * Adds an equation (to be solved to 0) to the DAE system. The equation is parsed from a string and stored in a parse
   * tree.
   *
   * @param equationText the equation text
   */
  public void addEquationText(String equationText) {
    ExprNode2 root = ExpressionUtil.parseExpression(equationText, false, false);
    equations.add(new SymbExpr(root, nodeFactory));
  }

  /**
   * Adds an equation (to be solved to 0) to the DAE system.
   */
  public void addEquation(ExprNode2 expression) {
    equations.add(new SymbExpr(expression, nodeFactory));
  }

  /**
   * Adds a variable to the system. No invariants are checked at this stage.
   *
   * @param name the variable name
   * @param symbType the type of the variable.
   * @param order elimination order. Ignored for STATE type
   * @param text the constant text
   */
  public int addVariableWithIndex(String name, SymbVar.Type symbType, int order, String text) {
    SymbVar v = symbols.getVar(name);
    DaeVar.Type type; // Conversion enum from parse nodes to DAE state system.
    switch (symbType) {
      case CONSTANT:
        type = DaeVar.Type.CONSTANT;
        break;
      case DISCRETE:
        type = DaeVar.Type.DISCR_ALGEBRAIC;
        break;
      case STATE:
        type = DaeVar.Type.STATE;
        // States never get an order, so they are never queued or eliminated.
        order = NO_INDEX;
        break;
      case DEPENDENT:
        type = DaeVar.Type.ALGEBRAIC;
        break;
      case EXTERNAL:
        type = DaeVar.Type.EXTERNAL;
        break;
      default:
        throw new FlException("#Internal DAE error.");
    }
    vars.add(new DaeVar(v, 0, type, order, text));
    // The returned index is the variable's position in vars, which other methods take as vix.
    return vars.size() - 1;
  }

  /**
   * Register an input chain
   */
  public void setChain(int i0, int[] nodes) {
    chains.put(i0, nodes);
  }

  /**
   * Adds a variable to the system. No invariants are checked at this stage.
   *
   * @param name the variable name
   * @param symbType the type of the variable.
   * @param text the constant text
   */
  public int addVariable(String name, SymbVar.Type symbType, String text) {
    return addVariableWithIndex(name, symbType, 0, text);
  }

  /**
   * Eliminate variables from the system where possible, presupposing that all variables and equations have been added.
   */
  public void solve() {
    // varIndex must be filled before collectTerms runs in rebuildOccurrences, or it throws.
    assignSymbTypes(); // At this point we can assign symbols types.
    rebuildOccurrences(true); // Rewrite the equations and collect the variable occurrences.

    // The queue is built after the rebuild, so algebraic variables that turned into states are not
    // queued.
    VarQueue queue = new VarQueue(vars);

    if (daeLogEnabled) {
      debugTrace = new EliminationLog();
      debugTrace.logBeforeElimination(vars);
    }
    eliminateChains(queue);

    // Passes repeat while any elimination happened, since each one can make further variables
    // eliminable.
    boolean modified = true;
    while (modified) {
      modified = eliminateSingleVariables(queue);

      while (!queue.isEmpty()) {
        int varIx = queue.pop();
        DaeVar var = vars.get(varIx);
        // A variable may have been eliminated or changed type since it was pushed.
        if (var.type != DaeVar.Type.ALGEBRAIC) {
          continue;
        }

        // Drop references to equations that are no longer active.
        pruneOccurrences(var);

        // Attempt to eliminate the variable, based on an algebraic equation defining it in terms of constants and
        // already eliminated variables.
        boolean eliminated = eliminateByDefinition(queue, varIx);

        // If the most simple elimination fails, use the pair-wise merge rule to attempt elimination of an algebraic
        // variable that occurs in exactly two equations.
        if (!eliminated) {
          eliminated = tryMergePair(queue, varIx);
        }

        modified |= eliminated;
      }
    }

    // As long as there are linear equations with two variables, some elimination may be possible, so repeat
    // until no further changes happen.
    while (eliminateLinearPairs()) {
    }
    if (daeLogEnabled) {
      debugTrace.logAfterElimination(vars);
    }

    // Disabled equations are removed before occurrences are cleared. Afterwards the old equation
    // indices in dependencies would no longer match.
    removeDisabledEquations();
    clearOccurrences();
  }

  /**
   * Remove any disabled equations from the equation vector
   */
  private void removeDisabledEquations() {
    ArrayList<SymbExpr> keptEquations = new ArrayList<>();
    for (SymbExpr e : equations) {
      // An equation counts as active while dirty is true. Active equations are kept in their
      // original order.
      if (e.dirty) {
        keptEquations.add(e);
      }
    }
    equations = keptEquations;
  }

  /**
   * Prune invalid occurrences from a variable's occurrences stack, based on disabled equations.
   *
   * @param v A variable, on which all occurrences are checked.
   */
  private void pruneOccurrences(DaeVar v) {
    // Swap-with-last removal changes the order of dependencies. Example: [3, 5, 7] with 3 disabled
    // becomes [7, 5], and position 0 is checked again. tryMergePair uses the first two positions,
    // and eliminateByDefinition disables an equation by its position.
    for (int i = 0; i < v.dependencies.size(); i++) {
      int equation = v.dependencies.get(i);

      if (!equations.get(equation).dirty) {
        // The equation is disabled; replace its entry by the last one and check this position again.
        int last = v.dependencies.getLast();
        v.dependencies.set(i, last);
        v.dependencies.removeLast();
        i--;
      }
    }

    if (daeLogEnabled && v.dependencies.size() == 0) {
      FlLogger.logInfoFormatted("Variable {} do not occur in any equation", v.paddedName());
    }
  }

  /**
   * Eliminate single variables that occur alone in any active equation.
   *
   * @param queue the state queue. Variables sharing equations with eliminated variables are pushed onto the queue.
   * @return True if at least one variable was eliminated.
   */
  private boolean eliminateSingleVariables(VarQueue queue) {
    boolean modified = false;

    for (int ix = 0; ix < equations.size(); ix++) {
      SymbExpr eq = equations.get(ix);
      if (!eq.dirty) {
        continue;
      }

      // Only equations with a single cached variable are considered here.
      if (eq.cache.size() == 1) {
        int varIx = eq.cache.get(0);
        if (varIx == NO_INDEX) {
          continue;
        }

        // The single variable in the equation.
        DaeVar var = vars.get(varIx);
        // Variables with a negative order are never eliminated. This includes states, whose order
        // is forced to NO_INDEX.
        if (var.order < 0) {
          continue;
        }

        if (daeLogEnabled) {
          debugTrace.log("Attempting to solve for variable in elimination method (1) (variable alone in equation)");
        }

        SymbNode node = solveForVariable(eq, var);
        if (!isSolved(node)) {
          if (daeLogEnabled) {
            debugTrace.log("\n-----------------------\n");
          }
          continue;
        }

        // The type is checked only after solving, so a non-algebraic variable is still reported in
        // the log.
        if (var.type != DaeVar.Type.ALGEBRAIC) {
          // Cannot eliminate non-algebraic variables.
          if (daeLogEnabled) {
            debugTrace.log("Cannot eliminate: Variable " + var.toString() + " is non-algebraic.");
          }
          continue;
        }

        recordElimination(var, node, Collections.emptyList());
        eq.dirty = false;

        if (daeLogEnabled) {
          debugTrace.logElimination1(var);
        }
        modified = true;
        propagateSubstitution(queue, ix, varIx, var);
      }
    }
    return modified;
  }

  private void propagateSubstitution(VarQueue queue, int equation, int varIx, DaeVar var) {
    // Push all variables that exist in any still-active equations onto the queue.
    for (int dependencyIx = 0; dependencyIx < var.dependencies.size(); dependencyIx++) {
      int ix = var.dependencies.get(dependencyIx);
      SymbExpr alternative = equations.get(ix);
      // The defining equation and inactive equations are skipped; all other variables of the
      // remaining equations are queued again.
      if (ix == equation || !alternative.dirty) {
        continue;
      }

      for (PrimitiveIterator.OfInt itr = alternative.cache.iterator(); itr.hasNext();) {
        int v = itr.nextInt();
        if (varIx != v) {
          queue.push(v, vars.get(v).order);
        }
      }
    }
  }

  private boolean eliminateByDefinition(VarQueue queue, int varIx) {
    boolean eliminated = false;
    DaeVar var = vars.get(varIx);

    // The number of occurrences is taken before the loop, as an elimination changes the occurrences.
    ArrayList<VarDerivative> termList = new ArrayList<>();
    int occurrenceCount = var.dependencies.size();
    for (int occ = 0; occ < occurrenceCount; occ++) {
      int ix = var.dependencies.get(occ);

      if (daeLogEnabled) {
        debugTrace.log("Attempting to solve for variable in elimination method (2) (variable defined by constants and eliminated variables)");
      }

      // First, extract the equation representing the definition of the variable. It may or may not be
      // usable based on subsequent checks.
      SymbNode definitionExpression = solveForVariable(equations.get(ix), var);
      if (!isSolved(definitionExpression)) {
        if (daeLogEnabled) {
          debugTrace.log("\n-----------------------\n");
        }
        continue;
      }

      // collectTerms clears termList, so each occurrence starts from an empty list.
      collectTerms(definitionExpression, termList); // All terms, differentiated and undifferentiated.

      if (!canEliminate(termList, occurrenceCount)) {
        continue;
      }

      disableEquation(var, occ);
      recordElimination(var, definitionExpression, termList);

      eliminated = true;
      propagateRhs(queue, var, termList);
      propagateFromEquations(queue, var, occ);

      if (daeLogEnabled) {
        debugTrace.logElimination2(var);
      }
      // A variable is eliminated by its first usable definition only.
      break;
    }
    return eliminated;
  }

  private boolean canEliminate(ArrayList<VarDerivative> term, int occurrenceCount) {
    for (VarDerivative d : term) {
      if (isDifferentiated(d)) {
        if (daeLogEnabled) {
          debugTrace.log("Cannot eliminate: Variable is differentiated in definition.");
          debugTrace.log("\n-----------------------\n");
        }
        return false;
      }

      // If the variable only appears in one equation, the kind of the other variables is not checked.
      if (occurrenceCount <= 1 || d.variable == NO_INDEX) {
        continue;
      }

      // The v does not appear in differentiated form. Now check if it is constant, eliminated or external.
      DaeVar v2 = vars.get(d.variable);
      if (v2.type != DaeVar.Type.CONSTANT && v2.type != DaeVar.Type.ELIMINATED &&
          v2.type != DaeVar.Type.EXTERNAL) {
        if (daeLogEnabled) {
          debugTrace.log("Cannot eliminate: A variable in the RHS (%s, type: %s) of the definition is not constant, eliminated or external.", v2, v2.type);
          debugTrace.log("\n-----------------------\n");
        }
        return false;
      }
    }
    return true;
  }

  private boolean isDifferentiated(VarDerivative d) {
    return d.derivative > 0;
  }

  private void disableEquation(DaeVar var, int occ) {
    equations.get(var.dependencies.get(occ)).dirty = false;
  }

  private void recordElimination(DaeVar var, SymbNode definitionExpression, List<VarDerivative> termList) {
    var.node = simplifier.simplify(definitionExpression, true);
    // A definition that simplifies to a number turns the variable into a constant. text then holds
    // the double's string, for example "2.5", and references is set only for eliminated variables.
    if (var.node.getType() != SymbNodeType.CONSTANT) {
      var.type = DaeVar.Type.ELIMINATED;
      var.references = Collections.unmodifiableList(new ArrayList<>(termList));
    } else {
      var.type = DaeVar.Type.CONSTANT;
      var.text = String.valueOf(var.node.toNumber().toDouble());
    }
  }

  // Pushes the variables of the terms onto the queue, stopping at the first term without a variable index.
  private void propagateRhs(VarQueue queue, DaeVar var, List<VarDerivative> termList) {
    for (VarDerivative d : termList) {
      if (d.variable == NO_INDEX) {
        return;
      }
      DaeVar v = vars.get(d.variable);
      if (var != v) {
        queue.push(d.variable, v.order);
      }
    }
  }

  /**
   * Push the other variables of all active equations the variable occurs in onto the queue, skipping the
   * occurrence {@code occ}.
   */
  private void propagateFromEquations(VarQueue queue, DaeVar var, int occ) {
    for (int i = 0; i < var.dependencies.size(); i++) {
      if (occ == i) { continue; }
      int ix = var.dependencies.get(i);

      SymbExpr eq = equations.get(ix);
      if (!eq.dirty) {
        continue;
      }

      for (int j = 0; j < eq.cache.size(); j++) {
        int v = eq.cache.get(j);

        DaeVar v2 = vars.get(v);
        if (var != v2) {
          queue.push(v, v2.order);
        }
      }
    }
  }

  private static boolean isSolved(SymbNode res) {
    return res != null;
  }

  /**
   * Try to eliminate an algebraic variable that occurs in exactly two equations by merging them.
   *
   * @param queue the state queue
   * @param varIx the variable index
   * @return true if the variable was eliminated
   */
  private boolean tryMergePair(VarQueue queue, int varIx) {
    DaeVar var1 = vars.get(varIx);

    // The merge rule needs exactly two occurrences, taken from the first two positions of
    // dependencies.
    if (var1.type != DaeVar.Type.ALGEBRAIC || var1.order < 0 || var1.dependencies.size() != 2) {
      return false;
    }

    SymbNode[] subExpressions = new SymbNode[2];
    boolean eliminate = tryBuildMergePair(subExpressions, var1);
    if (eliminate) {
      return mergeEquations(queue, varIx, var1, subExpressions);
    }

    if (daeLogEnabled) {
      debugTrace.log("Cannot eliminate: Unable to solve for both variables.");
      debugTrace.log("\n-----------------------\n");
    }
    return false;
  }

  private boolean tryBuildMergePair(SymbNode[] subExpressions, DaeVar var1) {
    boolean solved = true;
    if (daeLogEnabled) {
      debugTrace.log("Attempting to solve for a variable in two equations in elimination method (3) (one variable in two potentially mergeable equations)");
    }
    for (int occ = 0; occ < 2; occ++) {
      int ix = var1.dependencies.get(occ);

      // Find the expresion defining the variable in terms of other variables.
      subExpressions[occ] = solveForVariable(equations.get(ix), var1);
      if (subExpressions[occ] == null) {
        // Failed to solve for the variable.
        solved = false;
        break;
      }
    }
    return solved;
  }

  private boolean mergeEquations(VarQueue queue, int varIx, DaeVar var1, SymbNode[] subExpressions) {
    if (daeLogEnabled) {
      debugTrace.log("\n\n");
      debugTrace.log("The two equations appear mergeable.");
    }

    boolean modified = false;
    // Collect variables from each subexpression.
    List<List<VarDerivative>> vdList = new ArrayList(subExpressions.length);
    for (int i = 0; i < subExpressions.length; ++i) {
      vdList.add(new ArrayList<>());
      collectTerms(subExpressions[i], vdList.get(i));
    }

    // To be mergeable, only one of the two equations may contain differentiated variables.
    boolean[] containsDder = findDifferentiated(subExpressions, vdList);

    if (containsDder[0] && containsDder[1]) { // Both equations contain differentiated variables.
      if (daeLogEnabled) {
        debugTrace.log("Cannot eliminate: Both of the two potentially mergeable equations contain differentiated variables.");
        debugTrace.log("\n-----------------------\n");
      }
      return modified;
    }

    // Use a definition without differentiated variables as the elimination expression, and subtract
    // the two expressions from each other to create a new equation.
    int sel = containsDder[0] ? 1 : 0;
    // Both sub-expressions equal var1, so their difference must vanish and forms the new equation.
    SymbNode merged = new BinaryNode(nodeFactory, SymbNodeType.MINUS, subExpressions[0], subExpressions[1]);

    merged = simplifier.simplify(merged, true);
    // A constant difference means the two equations are equivalent if it is zero, and inconsistent
    // otherwise.
    if (merged.getType() == SymbNodeType.CONSTANT) {
      checkMergeConsistency(var1, subExpressions, merged);
    } else {
      // Attach all variables that the equation depends on with the
      // resulting new equation.
      addDerivedEquation(vdList, merged);
    }

    recordElimination(var1, subExpressions[sel], vdList.get(sel));
    modified = true;

    if (daeLogEnabled) {
      debugTrace.logElimination3(var1);
    }

    // Disable both (now merged) equations in the system.
    for (int occ = 0; occ < subExpressions.length; ++occ) {
      disableEquation(var1, occ);
      propagateRhs(queue, var1, vdList.get(occ));
    }
    return modified;
  }

  private void addDerivedEquation(List<List<VarDerivative>> vdList, SymbNode merged) {
    SymbExpr newEq = new SymbExpr(merged);
    equations.add(newEq);
    attachTerms(vdList, merged, newEq);

    if (daeLogEnabled) {
      String msg = "New equation:  " + merged + " = 0\n";
      FlLogger.info(msg);
      debugTrace.log(msg);
    }
  }

  private void attachTerms(List<List<VarDerivative>> vdList, SymbNode merged, SymbExpr newEq) {
    // collectTerms clears the list first, so vdList.get(0) holds the merged equation's terms
    // afterwards.
    collectTerms(merged, vdList.get(0));

    for (VarDerivative vd : vdList.get(0)) {
      if (vd.variable != NO_INDEX) {
        newEq.cache.add(vd.variable);
        // The new equation was just appended, so its index is equations.size() - 1.
        vars.get(vd.variable).dependencies.add(equations.size() - 1);
      }
    }
  }

  private void checkMergeConsistency(DaeVar var1, SymbNode[] subExpressions, SymbNode merged) {
    // A non-zero constant difference means the two definitions contradict each other.
    if (!merged.toNumber().equalsValue(0.0)) {
      throw new FlException("#The DAE is locally over-determined with inconsistent right-hand sides.");
    }
    if (daeLogEnabled) {
      String msg = "Warning: Equivalent equations for " + var1.symbol.getName() + ":";
      FlLogger.info(msg);
      debugTrace.log(msg);
      for (int occ = 0; occ < 2; occ++) {
        FlLogger.info(subExpressions[occ].toString());
        debugTrace.log(subExpressions[occ].toString());
      }
    }
  }

  private boolean[] findDifferentiated(SymbNode[] subExpressions, List<List<VarDerivative>> vdList) {
    boolean[] containsDder = new boolean[subExpressions.length];
    for (int i = 0; i < subExpressions.length; ++i) {
      containsDder[i] = false;
      for (int j = 0; j < vdList.get(i).size(); ++j) {
        containsDder[i] |= vdList.get(i).get(j).derivative > 0;
      }
    }
    return containsDder;
  }


  /**
   * Elimination method of last resort based on linear equations that depend on two variables. We try to eliminate one
   * of them by solving for it and checking that the two variables are related through a constant ratio
   * (see eliminateRatio).
   *
   * @return Flag indicating that at least one variable was eliminated.
   */
  private boolean eliminateLinearPairs() {
    boolean modified = false;
    ArrayList<String> renames = new ArrayList<>();
    ArrayList<ExprNode2> replacements = new ArrayList<>();

    // Indices of variables already involved in an elimination in this pass.
    final HashSet<Integer> eliminatedIndex = new HashSet<>();

    for (int ix = 0; ix < equations.size(); ix++) {
      SymbExpr expr = equations.get(ix);
      if (!expr.dirty) {
        continue;
      }

      // Only equations with exactly two undifferentiated terms are considered.
      ArrayList<VarDerivative> vdList = new ArrayList<>();
      collectTerms(expr.root, vdList);
      // The two terms may include the independent variable, which the NO_INDEX check below
      // rejects.
      if (vdList.size() != 2 || vdList.stream().anyMatch(this::isDifferentiated)) {
        continue;
      }

      int v1ix = vdList.get(0).variable;
      int v2ix = vdList.get(1).variable;
      if (v1ix != NO_INDEX && v2ix != NO_INDEX && !eliminatedIndex.contains(v1ix) && !eliminatedIndex.contains(v2ix)) {
        // Try to eliminate one of the two variables, starting with the one with the highest order.
        DaeVar v1 = vars.get(v1ix);
        DaeVar v2 = vars.get(v2ix);

        if (v1.order < 0 && v2.order < 0) {
          continue;
        }

        // Check both combinations.
        DaeVar[] orderedPair = orderPair(v1, v2);
        for (int i = 0; i < 2; i++) {
          DaeVar v = orderedPair[i];
          DaeVar w = orderedPair[1 - i];

          if (v.type != DaeVar.Type.ALGEBRAIC || v.order < 0) {
            continue;
          }

          if (daeLogEnabled) {
            debugTrace.log("Attempting to solve for variable in elimination method (4) (a variable in a linear equation)");
          }

          SymbNode elimExpression = solveForVariable(expr, v);
          if (!isSolved(elimExpression)) {
            continue;
          }

          // Test if the two variables are related through a constant multiple.
          if (eliminateRatio(renames, replacements, expr, v, w, elimExpression)) {
            eliminatedIndex.add(v1ix);
            eliminatedIndex.add(v2ix);

            // The elimination implies that the equation is not active any longer.
            expr.dirty = false;

            modified = true;

            break;
          } else if (daeLogEnabled) {
            debugTrace.log("\n-----------------------\n");
          }
        }
      }
    }

    if (modified) {
      // All renames of the pass are applied together to the remaining active equations.
      applyRenames(renames, replacements);
    }

    return modified;
  }

  /**
   * Attempt to solve the equation for the specified variable.
   */
  private SymbNode solveForVariable(SymbExpr eq, DaeVar v) {
    if (daeLogEnabled) {
      debugTrace.log("Attempting to solve for variable " + v.toString());
      debugTrace.log("    using equation 0 = " + eq.toString());
    }

    SymbNode res = eq.root.findVarNode(v.symbol);

    if (daeLogEnabled) {
      if (isSolved(res)) {
        debugTrace.log("Successfully solved for variable " + v.toString());
        debugTrace.log("Expression for variable is: " + v.toString() + " = " + res.toString());
      } else {
        debugTrace.log("Failed to solve for variable " + v.toString());
      }
    }
    return res;
  }

  /**
   * Apply a series of renamings and the rewrite the affected equations.
   */
  private void applyRenames(List<String> name, List<ExprNode2> replacement) {
    ExpressionWriter.SubstitutionArgs sargs =
        new ExpressionWriter.SubstitutionArgs(name, replacement, nodeFactory);
    // Rewrite the active equations by formatting them with the substitutions and parsing the result again.
    for (int ix = 0; ix < equations.size(); ++ix) {
      SymbExpr eq = equations.get(ix);
      if (!eq.dirty) {
        continue;
      }
      // Equations are rewritten by formatting with the substitutions and parsing the result again,
      // then put into canonical form.
      String renamedEq = simplifier.formatInContext(eq.root, sargs);
      ExprNode2 newNode = ExpressionUtil.parseExpression(renamedEq, false);
      eq.root = SymbNode.fromParseTree(newNode, nodeFactory).toCanonical().simplifyChildren();
    }
  }

  private boolean eliminateRatio(ArrayList<String> renames, ArrayList<ExprNode2> node, SymbExpr original, DaeVar source, DaeVar alias, SymbNode rhs) {
    // Test for a constant relation between the rhs expression and the alias variable.
    IdentifierNode id = new IdentifierNode(nodeFactory, alias.symbol);
    // A constant quotient c means source = c * alias. Example: rhs 2*y with alias y gives 2, and
    // source is renamed to "2*(y)".
    SymbNode combine = new BinaryNode(nodeFactory, SymbNodeType.DIVIDE, rhs, id);
    combine = simplifier.simplify(combine, true);

    if (combine.getType().equals(SymbNodeType.CONSTANT)) {
      ArrayList<VarDerivative> vdList = new ArrayList<>();
      collectTerms(rhs, vdList);
      recordElimination(source, rhs, vdList);

      if (daeLogEnabled) {
        debugTrace.logElimination4(source);
      }
      renames.add(source.paddedName());
      node.add(ExpressionUtil.parseExpression(combine.toNumber() + "*(" + alias.symbol.getName() + ")", false));

      return true;
    }
    if (daeLogEnabled) {
      debugTrace.log("Cannot eliminate: Variables in linear equation are not related through a constant ratio.");
    }
    return false;
  }

  private DaeVar[] orderPair(DaeVar v1, DaeVar v2) {
    return (v1.order < v2.order) ? new DaeVar[] {v2, v1} : new DaeVar[] {v1, v2};
  }

  /**
   * Check the structure, compute a matching and order the equations by the variables they are assigned to.
   */
  public void pruneUnmatched() {
    checkStructure();
    IndexTable marks = new IndexTable();
    assignMatching(marks);
    logSystem(marks);
    writeDebugFile(marks);

    // Equations are reordered only if every equation was matched.
    if (marks.countSet() != equations.size()) {
      return;
    }

    ArrayList<SymbExpr> prunedEquations = new ArrayList<>();
    // Each matched equation moves to its variable's position. Example: var 0 -> eq 2 and var 2 ->
    // eq 0 gives [eq 2, eq 0].
    for (int i = 0; i < vars.size(); i++) {
      int k = marks.valueAt(i);
      if (k >= 0) {
        prunedEquations.add(equations.get(k));
      }
    }

    // The list is replaced only if every equation was collected.
    if (prunedEquations.size() == equations.size()) {
      equations = prunedEquations;
      clearOccurrences();
    }
  }

  /**
   * Attempt to find a maximal assignment, with each variable assigned to a single equation, and each equation using a single variable.
   */
  public void assignMatching(IndexTable marks) {
    ArrayList<EquationRank> indices = new ArrayList<>();

    for (int ix = 0; ix < equations.size(); ix++) {
      ArrayList<VarDerivative> vdList = new ArrayList<>();
      SymbExpr equation = equations.get(ix);
      // Eliminated variables are expanded into the variables of their definitions, so the matching
      // sees the actual dependencies.
      collectTermsExpanded(equation.root, vdList, true);
      equation.cache.clear();

      for (VarDerivative term : vdList) {
        if (term.variable == NO_INDEX) {
          continue;
        }

        int vix = term.variable;
        DaeVar v = vars.get(term.variable);
        // A derivative variable is counted under the index that varIndex holds for its symbol.
        if (v.type == DaeVar.Type.DERIVATIVE) {
          vix = varIndex.get(v.symbol);
          v = vars.get(vix);
        }
        // Only algebraic and state variables take part in the matching.
        if (v.type == DaeVar.Type.ALGEBRAIC || v.type == DaeVar.Type.STATE) {
          equation.cache.add(vix);
          v.dependencies.add(ix);
        }
      }

      // Register the equation by tracking highest-order term.
      int topDerivative = vdList.isEmpty() ? 0 : vdList.get(vdList.size() - 1).derivative;
      indices.add(new EquationRank(ix, equation, topDerivative));
    }

    // Higher derivative orders come first, then equations with fewer variables.
    Collections.sort(indices);

    boolean more = true;
    while (more) {
      more = false;

      // Start by assigning equations that have exactly one unassigned variable.
      boolean haveSimpleElimination = true;
      while (haveSimpleElimination) {
        haveSimpleElimination = false;
        for (EquationRank er : indices) {
          int originalEq = er.index;

          if (marks.isSeen(originalEq)) {
            continue;
          }

          SymbExpr expr = er.equation;
          int ixUnassigned = -1;
          int j;

          // The scan runs from the back and breaks at the second unassigned variable, which leaves
          // j >= 0. Only a full scan that leaves j at -1 with exactly one unassigned variable
          // passes the check below.
          for (j = expr.cache.size() - 1; j >= 0; j--) {
            int origV = expr.cache.get(j);
            int currentAssignment = marks.valueAt(origV);

            if (currentAssignment < 0) {
              if (ixUnassigned >= 0) {
                // Found two unassigned variables in the equation.
                break;
              }
              ixUnassigned = origV;
            }
          }

          // j < 0 means the scan finished with exactly one unassigned variable; ixUnassigned >= 0
          // excludes equations whose variables are all assigned.
          if (j < 0 && ixUnassigned >= 0) {
            // Mark the equation & the variable as used.
            marks.markSeen(originalEq);
            marks.setValue(ixUnassigned, originalEq);

            if (daeLogEnabled) {
              FlLogger.logInfoFormatted("{}-SE: {} => {} ({} => {})",
                  marks.countSet(), ixUnassigned, originalEq, vars.get(ixUnassigned).symbol.getName(), equations.get(originalEq));
            }

            haveSimpleElimination = true;
          }
        }
      }

      // Augment the matching for the first equation that no variable is assigned to.
      for (EquationRank er: indices) {
        int eq = er.index;

        // Only equations that no variable is assigned to are augmented. After one success, the
        // outer loop starts over with simple assignments.
        if (!er.equation.cache.toStream().anyMatch((varIx) -> marks.valueAt(varIx) == eq)) {
          if (augmentMatching(marks, eq)) {
            more = true;
            break;
          }
        }
      }
    }
  }

  /**
   * Attempt to assign an equation to an unused variable, reassigning other equations along an augmenting path if
   * necessary.
   *
   * @param marks The marked variables.
   * @param originalEq The equation to assign.
   * @return Whether an assignment was found.
   */
  private boolean augmentMatching(IndexTable marks, int originalEq) {
    // The equation is marked before the recursion, so the search never re-enters it through a
    // cycle. The marks left behind name the equations of a singular subset when the search fails.
    marks.markSeen(originalEq);

    int vm1 = -1;

    SymbExpr expr = equations.get(originalEq);

    PrimitiveIterator.OfInt itr = expr.cache.reversedIterator();
    while (itr.hasNext()) {
      int j = itr.nextInt();

      int vm = marks.valueAt(j);
      if (vm < 0) {
        if (daeLogEnabled) {
          FlLogger.logInfoFormatted("{}-AP: {} => {} ({} => {}), replacing {}",
              marks.countSet(), j, originalEq, vars.get(j).symbol.getName(),
              equations.get(originalEq), vm1);
        }

        // The equation has an unassigned variable, use it.
        marks.setValue(j, originalEq);
        return true;
      } else if (vm == originalEq) {
        // vm1 is used only in log output.
        vm1 = j;
      }
    }

    // Try to free one of the variables by reassigning its equation.
    itr = expr.cache.reversedIterator();
    while (itr.hasNext()) {
      int jA = itr.nextInt();

      // Each variable is tried at most once per search. On failure the flags stay set, and
      // checkStructure reads them as the variables of the singular subset.
      if (marks.isFlagged(jA)) {
        continue;
      }
      marks.markFlagged(jA);

      // Every variable reached here is assigned, because an unassigned one would have been taken
      // by the first loop. The recursion tries to move that variable's equation elsewhere so the
      // variable is freed for originalEq.
      if (augmentMatching(marks, marks.valueAt(jA))) {
        marks.unmarkFlagged(jA);
        marks.setValue(jA, originalEq);

        if (daeLogEnabled) {
          FlLogger.logInfoFormatted("{}-APrec: {} => {} ({} => {}), replacing {}",
              marks.countSet(), jA, originalEq, vars.get(jA).symbol.getName(),
              equations.get(originalEq), vm1);
        }
        return true;
      }

      // Leave the flag set; it's not a structurally valid candidate.
    }

    if (daeLogEnabled && vm1 < 0) {
      FlLogger.logInfoFormatted("Failed to find variable to assign to equation {} with index {}",
          expr, originalEq);
    }

    return false;
  }

  /**
   * @return The total number of variables in the system.
   */
  public int variableCount() {
    return vars.size();
  }

  /**
   * @return Whether the specified variable is a constant.
   */
  public boolean isConstant(int vix) {
    return vars.get(vix).type == DaeVar.Type.CONSTANT;
  }

  /**
   * @return Whether the specified variable is an eliminated variable.
   */
  public boolean isEliminated(int vix) {
    return vars.get(vix).type == DaeVar.Type.ELIMINATED;
  }

  /**
   * @return Whether the variable is an external variable.
   */
  public boolean isExternal(int vix) {
    return vars.get(vix).type == DaeVar.Type.EXTERNAL;
  }

  /**
   * @return Whether the variable is a discrete algebraic variable.
   */
  public boolean isDiscrAlgebraic(int vix) {
    return vars.get(vix).type == DaeVar.Type.DISCR_ALGEBRAIC;
  }

  /**
   * Return the name of a variable.
   */
  public String variableName(int vix) {
    return vars.get(vix).paddedName();
  }

  /**
   * Return the constant text of a variable.
   */
  public String constantValue(int vix) {
    return vars.get(vix).text;
  }

  /**
   * @return The eliminated expression referenced by the variable, in infix notation.
   */
  public String eliminatedExpression(int vix) {
    if (vars.get(vix).type != DaeVar.Type.ELIMINATED) {
      throw new FlException("#Internal DAE error.");
    }
    return vars.get(vix).node.toString();
  }

  /**
   * @return  The number of equations in the system.
   */
  public int equationCount() {
    return equations.size();
  }

  /**
   * Return an equation in infix notation.
   */
  public String equationString(int ix) {
    StringBuilder sb = new StringBuilder();
    equations.get(ix).root.appendTo(sb);
    return sb.toString();
  }

  /**
   * Assign types to all used symbols
   */
  public void assignSymbTypes() {
    for (int i = 0; i < vars.size(); i++) {
      DaeVar dv = vars.get(i);

      SymbVar.Type st;
      switch (dv.type) {
        case CONSTANT:
          st = SymbVar.Type.CONSTANT;
          break;
        case EXTERNAL:
          st = SymbVar.Type.EXTERNAL;
          break;
        case STATE:
          st = SymbVar.Type.STATE;
          break;
        case DISCR_ALGEBRAIC:
          st = SymbVar.Type.DISCRETE;
          break;
        default:
          st = SymbVar.Type.DEPENDENT;
      }
      dv.symbol.setType(st);
      // Must run after all variables are added; dummies created in checkStructure are registered
      // by a second call.
      varIndex.put(dv.symbol, i);
    }

    // The system name is used as the name of the independent variable, which maps to NO_INDEX.
    independentVar = symbols.getVar(systemName);
    independentVar.setType(SymbVar.Type.INDEPENDENT);
    varIndex.put(independentVar, NO_INDEX);
  }

  /**
   * Clear all cached occurrences in equations and variables.
   */
  private void clearOccurrences() {
    for (SymbExpr e : equations) {
      e.cache.clear();
    }
    for (DaeVar v : vars) {
      v.dependencies.clear();
    }
  }

  /**
   * Extract all terms appearing in an expression, with their variable indices and derivative orders.
   *
   * @param en The expression.
   * @param vdList The list to receive the contents.
   */
  private void collectTerms(SymbNode en, List<VarDerivative> vdList) {
    collectTermsExpanded(en, vdList, false);
  }

  /**
   * Extract all terms appearing in an expression, optionally expanding eliminated variables. The list is cleared
   * before it is filled.
   *
   * @param en      The expression.
   * @param terms The list to receive the contents
   * @param expand  Expand eliminated variables.
   */
  private void collectTermsExpanded(SymbNode en, List<VarDerivative> terms, boolean expand) {
    // A TreeMap makes the terms come out ordered by OccurrenceOrder.
    Map<OccurrenceOrder, Set<SymbVar>> varSelection = new TreeMap<>();
    en.collectVariables(varSelection, knownNames);

    if (expand) {
      // Expand all eliminated variables recursively. The expansions are merged after the loop,
      // since they can add entries to the map being iterated.
      Map<OccurrenceOrder, Set<SymbVar>> expanded = new HashMap<>();
      for (Map.Entry<OccurrenceOrder, Set<SymbVar>> e : varSelection.entrySet()) {
        mergeMaps(0, expanded, expandEntry(e));
      }
      mergeMaps(0, varSelection, expanded);
    }

    terms.clear();
    for (Map.Entry<OccurrenceOrder, Set<SymbVar>> e : varSelection.entrySet()) {
      for (SymbVar v : e.getValue()) {
        Integer index = varIndex.get(v);
        if (index == null) {
          // The varIndex map is not populated until assignSymbTypes().
          FlException ex = new FlException("Internal_error_symbolic_processing");
          ex.addParameterPair("Variable", v.getName());
          throw ex;
        }
        // A variable occurring at two derivative orders yields two terms.
        terms.add(new VarDerivative(index, e.getKey().getDepth()));
      }
    }
  }

  private Map<OccurrenceOrder, Set<SymbVar>> expandEntry(Map.Entry<OccurrenceOrder, Set<SymbVar>> e) {
    int eDepth = e.getKey().getDepth();
    Map<OccurrenceOrder, Set<SymbVar>> eliminators = new HashMap<>();

    for (Iterator<SymbVar> itrSym = e.getValue().iterator();itrSym.hasNext();) {
      SymbVar child = itrSym.next();
      int index = varIndex.get(child);
      // The independent variable is mapped to NO_INDEX and cannot be eliminated.
      if (index == NO_INDEX) {
        // The independent variable has no entry in the variable list.
        continue;
      }
      DaeVar childVar = vars.get(index);
      if (childVar.type == DaeVar.Type.ELIMINATED) {
        // Remove the eliminated variable from the set, replacing it with the variables of its definition
        // at the corrected depth.
        itrSym.remove();
        Map<OccurrenceOrder, Set<SymbVar>> childSelection = new HashMap<>();
        childVar.node.collectVariables(childSelection, knownNames);
        // Variables from the eliminated variable's definition are moved down by the depth at which
        // it occurred. Example: y is eliminated as x' and occurs as y', depth 1; x is collected at
        // depth 1 inside the definition and lands at depth 1 + 1 = 2.
        mergeMaps(eDepth, eliminators, childSelection);

        // Further expand the child if possible.
        for (Map.Entry<OccurrenceOrder, Set<SymbVar>> subchild : childSelection.entrySet()) {
          // Nested eliminated variables are expanded recursively, each level adding the depth at
          // which it occurred.
          mergeMaps(eDepth, eliminators, expandEntry(subchild));
        }
      }
    }
    return eliminators;
  }

  /**
   * Merge m2 into m1, increasing the depth of each entry by boostDepth.
   */
  private void mergeMaps(int boostDepth, Map<OccurrenceOrder, Set<SymbVar>> m1, Map<OccurrenceOrder, Set<SymbVar>> m2) {
    for (Map.Entry<OccurrenceOrder, Set<SymbVar>> e1 : m2.entrySet()) {
      OccurrenceOrder toDepth = e1.getKey();
      for (int i = 0; i < boostDepth; ++i)   {
        toDepth = toDepth.deeper();
      }
      // The set from m2 is stored without a copy. Later additions through m1 therefore also change
      // the set that m2 holds.
      final Set<SymbVar> prevSet = m1.putIfAbsent(toDepth, e1.getValue());
      if (prevSet != null) {
        prevSet.addAll(e1.getValue());
      }
    }
  }

  /**
   * Check that the system is structurally consistent and reduce the index by differentiating singular equation
   * subsets and introducing dummy derivative variables.
   */
  private void checkStructure() {
    // Count the algebraic and state variables, which need one equation each.
    int n = 0;
    for (int i = 0; i < vars.size(); i++) {
      switch (vars.get(i).type) {
        case STATE:
        case ALGEBRAIC:
          ++n;
          break;
        default:
          break;
      }
    }

    // Each state and algebraic variable needs exactly one equation.
    if (equations.size() != n) {
      FlException ex = new FlException("The_DAE_is_structurally_inconsistent");
      ex.addParameterPair("Variables", n);
      ex.addParameterPair("Equations", equations.size());
      // Show diagnostics only if logging or debug output is enabled.
      if (daeLogEnabled || outputFile != null) {
        // This matching is computed only for diagnostics before the exception is thrown.
        IndexTable marks = new IndexTable();
        assignMatching(marks);
        logVariableNames();
        logSystem(marks);
        writeDebugFile(marks);
      }
      throw ex;
    }

    IndexTable marks = new IndexTable();
    assignMatching(marks);
    // An incomplete matching is accepted only if every unmatched equation has no variables and
    // there are equally many variables without equations. Example: n = 5, 4 matched, 1 empty
    // equation and 1 free variable passes.
    IntList notMatched = new IntList();
    if (marks.countSet() < n) {
      // The matching is incomplete; check whether this is explained by isolated equations and variables.
      for (int i = 0; i < equations.size(); i++) {
        if (equations.get(i).cache.size() == 0) {
          notMatched.add(i);
        }
      }
      IntList freeVars = new IntList();
      for (int i = 0; i < vars.size(); i++) {
        switch (vars.get(i).type) {
          case STATE:
          case ALGEBRAIC:
            if (vars.get(i).dependencies.size() == 0) {
              freeVars.add(i);
            }
            break;
          default:
            break;
        }
      }

      if ((marks.countSet() + notMatched.size()) != n ||
          freeVars.size() != notMatched.size()) {
        logVariableNames();
        logSystem(marks);
        writeDebugFile(marks);

        if (daeLogEnabled) {
          StringBuilder errMsg = new StringBuilder();
          errMsg.append("Detected an inconsistency in the number of isolated variables and equations");
          errMsg.append("\nIsolated equations:");
          for(int i : notMatched.toArray()) {
            errMsg.append("\n").append(i).append(": ").append(equations.get(i));
          }
          errMsg.append("\nIsolated variables:");
          for(int i : freeVars.toArray()) {
            errMsg.append("\n").append(i).append(": ").append(vars.get(i));
          }
          FlLogger.error(errMsg.toString());
        }

        FlException ex = new FlException("The_DAE_is_structurally_inconsistent");
        ex.addParameterPair("", "Detected an inconsistency in the number of isolated variables and equations");
        ex.addParameterPair("Variables", n);
        ex.addParameterPair("#Matched equations", marks.countSet());
        ex.addParameterPair("#Isolated equations", notMatched.size());
        ex.addParameterPair("#Isolated variables", freeVars.size());
        throw ex;
      }
    }

    // Position from which occurrences still have to be collected. Starting at 0 makes the first
    // pass cover all equations.
    int eqIx = 0;

    int ei = 0;

    // Occurrences are rebuilt incrementally below, now including derivative variables.
    clearOccurrences();
    int originalVarCount = vars.size();
    int originalEqCount = equations.size();

    marks.clearMarks();
    marks.resetValues();

    for (int handledEq = 0; handledEq < originalEqCount; ) {
      // An isolated equation, accepted above, has no variable to match or differentiate for.
      if (notMatched.contains(handledEq)) {
        handledEq++;
        continue;
      }
      int originalEq = handledEq;

      boolean more = true;
      while (more) {
        more = false;

        // Add occurrences for the equations not yet processed, creating derivative variables as needed.
        for (ei = eqIx; ei < equations.size(); ei++) {
          ArrayList<VarDerivative> vdList = new ArrayList<>();
          collectTerms(equations.get(ei).root, vdList);

          for (int i = 0; i < vdList.size(); ++i) {
            int varIx = vdList.get(i).variable;
            if (varIx == NO_INDEX) {
              continue;
            }

            int derivative = vdList.get(i).derivative;
            for (int order = 0; order < derivative; ++order) {
              // Each variable's index field points to its derivative variable, which is created on
              // first need. Example: x'' walks x -> dx -> ddx, adding dx and ddx if they do not
              // exist yet.
              int index = vars.get(varIx).index;
              if (index < 0) {
                // Add a variable for the derivative.
                vars.get(varIx).index = vars.size();
                vars.add(new DaeVar(vars.get(varIx), 1));
                varIx = vars.size() - 1;
              } else {
                varIx = index;
              }
            }

            if (varIx >= 0) {
              equations.get(ei).cache.add(varIx);
              vars.get(varIx).dependencies.add(ei);
            }
          }
        }
        // The next pass collects occurrences only for equations appended after this point, which
        // are the differentiated copies.
        eqIx = equations.size();

        // Only algebraic and state variables without a derivative variable take part in the matching.
        int definings = 0;
        boolean[] freeVarsInSubgraph = new boolean[vars.size()];
        for (int i = 0; i < freeVarsInSubgraph.length; ++i) {
          // A variable that already has a derivative variable is left out, so the highest
          // derivative stands in for it in the matching. Constants and external variables never take part.
          DaeVar.Type t = vars.get(i).type;
          freeVarsInSubgraph[i] = (t == DaeVar.Type.ALGEBRAIC || t == DaeVar.Type.STATE) && vars.get(i).index < 0;
          if (!freeVarsInSubgraph[i]) {
            vars.get(i).dependencies.clear();
          }
        }

        for (int i = 0; i < equations.size(); i++) {
          IntList candidates = new IntList();
          for (int j = 0; j < equations.get(i).cache.size(); j++) {
            if (freeVarsInSubgraph[equations.get(i).cache.get(j)]) {
              candidates.add(equations.get(i).cache.get(j));
            }
          }
          // After this step the cache holds only the variables that take part in the matching.
          equations.get(i).cache = candidates;
        }

        logSystem(marks);

        // Marks are cleared before each attempt, so after a failure the seen equations and flagged
        // variables describe only the current singular subset.
        marks.clearMarks();
        boolean success = augmentMatching(marks, originalEq);

        if (!success) {
          more = true;

          if (daeLogEnabled) {
            FlLogger.logInfoFormatted("Singular subset detected");

            StringBuilder msg = new StringBuilder();
            msg.append("  Equations:  ");
            for (int i = 0; i < equations.size(); i++) {
              if (marks.isSeen(i)) {
                msg.append(i + " ");
              }
            }
            FlLogger.logInfoFormatted("{}", msg);

            msg = new StringBuilder();
            msg.append("  Variables:  ");
            for (int i = 0; i < vars.size(); i++) {
              if (marks.isFlagged(i)) {
                msg.append(vars.get(i).paddedName() + " ");
              }
            }
            FlLogger.logInfoFormatted("{}", msg);
          }

          // Differentiate all equations of the singular subset.
          for (int i = 0; i < equations.size(); i++) {
            if (marks.isSeen(i)) {
              SymbNode n1 = equations.get(i).root.substitute(independentVar);
              SymbNode n2 = simplifier.simplify(n1, true);

              SymbExpr diffEquation = new SymbExpr(n2);
              // Remember the index of the differentiated equation.
              equations.get(i).depth = equations.size();
              equations.add(diffEquation);
            }
          }

          // Add derivative variables for the variables of the subset and assign them to the differentiated equations.
          for (int i = 0; i < vars.size(); i++) {
            if (marks.isFlagged(i)) {
              DaeVar newVar = vars.get(i);
              newVar.index = vars.size();
              vars.add(new DaeVar(newVar, 1));

              // depth of the variable's assigned equation holds the index of that equation's
              // differentiated copy. The new derivative variable is assigned to that copy.
              int originalEquationIndex = equations.get(marks.valueAt(i)).depth;

              marks.setValue(vars.size() - 1, originalEquationIndex);
              if (daeLogEnabled) {
                FlLogger.logInfoFormatted("DER{}: Assigned variable {} ({}) to equation {} ({})",
                    1, vars.size() - 1, vars.get(vars.size() - 1).symbol.getName(),
                    originalEquationIndex, equations.get(originalEquationIndex));
              }
            }
          }

          // The search continues with the differentiated copy of the current equation and repeats
          // until augmentMatching succeeds.
          originalEq = equations.get(originalEq).depth;
        }
      }

      handledEq++;
    }

    // Remove the derivative variables again.
    while (vars.size() > originalVarCount) {
      vars.remove(vars.size() - 1);
    }

    // Create dummy derivative variables for the highest derivatives in the differentiated equations, until there
    // is one for each added equation.
    ArrayList<Map<SymbVar,SymbVar>> dummyMaps = new ArrayList<>();
    ArrayList<VarDerivative> d = new ArrayList<>();
    int created;
    // handled counts the dummies created so far. The loop ends when there is one dummy for each
    // equation added by differentiation. Example: 3 original and 5 total equations need 2 dummies.
    for (int handled = 0; originalEqCount + handled < equations.size(); handled += created) {
      created = 0;
      for (int i = originalEqCount; i < equations.size(); i++) {
        VarDerivative originDerivPair = new VarDerivative(-1, 0);
        // collectTerms clears d first, so the list can be reused for every equation.
        collectTerms(equations.get(i).root, d);
        for (int j = 0; j < d.size(); j++) {
          VarDerivative test = d.get(j);
          // Picks the highest derivative above the current best whose symbol has no dummy yet at
          // that order. An order at or beyond dummyMaps.size() has no map yet, so any symbol
          // qualifies. Derivatives of external variables are known, and an eliminated variable stands
          // for its definition; neither gets a dummy.
          if (test.variable != NO_INDEX && vars.get(test.variable).type != DaeVar.Type.EXTERNAL
              && vars.get(test.variable).type != DaeVar.Type.ELIMINATED
              && test.derivative > originDerivPair.derivative
              && (test.derivative >= dummyMaps.size()
                  || !dummyMaps.get(test.derivative).containsKey(vars.get(test.variable).symbol))) {
            originDerivPair = test;
          }
        }
        // An equation whose derivatives all have dummies already contributes nothing in this
        // round.
        if (originDerivPair.derivative != 0) {
          DaeVar origin = vars.get(originDerivPair.variable);
          // Example: symbol x at derivative order 2 gives the name "x_dummy2".
          String dummyName = origin.symbol.getName() + "_dummy" + originDerivPair.derivative;
          SymbVar dummy = symbols.getVar(dummyName);
          // dummyMaps is indexed by derivative order. It grows up to that index, leaving empty
          // maps for orders with no dummy.
          while (dummyMaps.size() <= originDerivPair.derivative) {
            dummyMaps.add(new LinkedHashMap<SymbVar, SymbVar>());
          }
          dummyMaps.get(originDerivPair.derivative).put(origin.symbol, dummy);
          vars.add(new DaeVar(dummy, 0, DaeVar.Type.ALGEBRAIC, "0"));
          created++;
        }
      }
      // A round that creates no dummy would loop forever, so it is reported as a failure instead.
      if (created == 0) {
        throw new FlException("Index_reduction_failed");
      }
    }

    for (int i = 0; i < equations.size(); i++) {
      equations.get(i).renameVars(dummyMaps, systemName);
    }

    // The dummies must be registered in varIndex before collectTerms sees them, or it throws.
    assignSymbTypes();
    rebuildOccurrences(false);

    if (daeLogEnabled) {
      logSystem(marks);

      FlLogger.info("Variables to replace with dummy derivatives:");
      for (int i = 0; i < dummyMaps.size(); i++) {
        for (Map.Entry<SymbVar,SymbVar> e : dummyMaps.get(i).entrySet()) {
          StringBuilder msg = new StringBuilder();
          msg.append("  ").append(e.getKey().getName());
          for (int j = 0; j < i; j++) {
            msg.append(independentVar.getName());
          }
          msg.append("  ").append(e.getValue().getName());

          FlLogger.logInfoFormatted("{}", msg);
        }
      }
    }
  }

  private void rebuildOccurrences(boolean rewrite) {
    for (DaeVar v : vars) {
      v.dependencies.clear();
    }

    ArrayList<VarDerivative> d = new ArrayList<>();
    for (int i = 0; i < equations.size(); i++) {
      final SymbExpr expr = equations.get(i);
      if (rewrite) {
        expr.rewrite(simplifier);
      }
      collectTerms(expr.root, d);
      expr.cache.clear();

      for (int j = 0; j < d.size(); j++) {
        int varIx = d.get(j).variable;
        if (varIx == NO_INDEX) {
          continue;
        }

        int derivative = d.get(j).derivative;

        // A variable at two derivative orders is added twice to cache and to dependencies.
        expr.cache.add(varIx);

        DaeVar var = vars.get(varIx);
        var.dependencies.add(i);

        // An algebraic variable that occurs differentiated becomes a state variable.
        if (derivative > 0 && var.type == DaeVar.Type.ALGEBRAIC) {
          var.type = DaeVar.Type.STATE;
        }
      }
    }
  }

  /**
   * Eliminates the variables of chains of identical equations. For each chain, one variable is kept, preferring a
   * variable that is neither eliminated nor algebraic, and the algebraic variables of the chain's active equations
   * are eliminated in terms of it.
   *
   * @param queue the state queue
   * @return true if the procedure modified the DAE, otherwise false
   */
  private boolean eliminateChains(VarQueue queue) {
    boolean changed = false;

    // The set of handled equations.
    BitSet seqs = new BitSet();

    ArrayList<String> fromIds = new ArrayList<String>();
    ArrayList<ExprNode2> toExpressions = new ArrayList<ExprNode2>();

    for (Iterator<Map.Entry<Integer,int[]>> itrc = chains.entrySet().iterator(); itrc.hasNext(); ) {
      final Map.Entry<Integer,int[]> cmap = itrc.next();

      String errMsg = "\n  Chain: " + vars.get(cmap.getKey()).paddedName();
      int[] elist = cmap.getValue();
      if (elist.length == 0) {
        throw new IllegalStateException("Identical variable entry must contain equations" + errMsg);
      }

      DaeVar keptV = null;
      int keptIX = -1;
      for (int k : elist) {
        if (k < 0) { continue; }

        if (seqs.get(k)) {
          throw new IllegalStateException("Equation chains should not overlap" + errMsg);
        }

        SymbExpr eq = equations.get(k);
        if (eq.cache.size() != 2) {
          throw new IllegalStateException("Identical equations must contain two variables" + errMsg);
        }

        if (!eq.dirty) {
          throw new IllegalStateException("Identical equations should be active in the first pass" + errMsg);
        }

        // Look for an un-eliminated variable in this equation, preferring a non-algebraic one.
        for (int vix : eq.cache.toArray()) {
          DaeVar tvi = vars.get(vix);
          if (tvi.type == DaeVar.Type.ELIMINATED) {
            continue;
          }

          if (tvi.type != DaeVar.Type.ALGEBRAIC) {
            keptV = tvi;
            keptIX = vix;
            break;
          }
          if (keptV == null) {
            keptV = tvi;
            keptIX = vix;
          }
        }
      }

      if (keptV == null) {
        throw new IllegalStateException("Failed to find a variable to keep among identical equations" + errMsg);
      }

      // Second time, process the equations in the chain.
      final IdentifierNode keptNode = new IdentifierNode(nodeFactory, keptV.symbol);
      for (int k : elist) {
        if (k < 0) {
          continue;
        }

        SymbExpr eq = equations.get(k);
        if (!eq.dirty) {
          if (!seqs.get(k)) {
            throw new IllegalStateException("Equation is disabled but not handled\n  Equation: " + equations.get(k).toString() + errMsg);
          }
          continue;
        }

        seqs.set(k);
        eq.dirty = false;

        // Eliminate the other algebraic variables of the handled equation.
        for (int vix : eq.cache.toArray()) {
          DaeVar v = vars.get(vix);
          if (v == keptV || v.type != DaeVar.Type.ALGEBRAIC) {
            continue;
          }

          // Insert a renaming to the kept variable and record the elimination.
          fromIds.add(v.paddedName());
          toExpressions.add(new UnitNameNode(keptV.symbol.getName()));

          List<VarDerivative> remaining = Collections.singletonList(new VarDerivative(keptIX, 0));
          recordElimination(v, keptNode, remaining);
          changed = true;

          for (int i = 0, iEnd = v.dependencies.size(); i < iEnd; ++i) {
            propagateRhs(queue, v, remaining);
            propagateFromEquations(queue, v, i);
          }

          if (daeLogEnabled) {
            debugTrace.logElimination1(v);
          }
        }
      }

      itrc.remove();
    }

    if (changed) {
      applyRenames(fromIds, toExpressions);
      rebuildOccurrences(false);
    }

    if (!chains.isEmpty()) {
      // Check that we did not miss any chains.
      throw new IllegalStateException("Elimination failed to handle all chains\n  Chains");
    }

    return changed;
 }

  private void logVariableNames() {
    if (!daeLogEnabled) {
      return;
    }

    for (DaeVar v : vars) {
      switch (v.type) {
      case STATE:
      case ALGEBRAIC:
        FlLogger.info(v.paddedName());
        break;
      }
    }

    for (SymbExpr e : equations) {
     FlLogger.info(e.toString());
    }
  }

  private void logSystem(IndexTable marks) {
    if (!daeLogEnabled) {
      return;
    }
    FlLogger.info("\n-----------------------\n");

    FlLogger.info("Equations:");
    for (int ei = 0; ei < equations.size(); ei++) {
      SymbExpr equation = equations.get(ei);
      FlLogger.info("(" + ei + ")  " + equation.root.toString());

      StringBuilder sb = new StringBuilder();
      sb.append("        ");
      for (int j = 0; j < equation.cache.size(); j++) {
        int vix = equation.cache.get(j);
        if (vix == NO_INDEX) {
          continue;
        }
        sb.append(vars.get(vix).paddedName() + " ");
      }
      FlLogger.info(sb.toString());
    }

    FlLogger.info("\nVariables:");
    for (int i = 0; i < vars.size(); i++) {
      DaeVar v = vars.get(i);
      if (v.dependencies.size() > 0) {
        StringBuilder sb = new StringBuilder();
        sb.append("  " + v.paddedName());

        int k  = marks.valueAt(i);
        if (k >= 0) {
          sb.append(" (assigned to " + k + ")");
        }
        FlLogger.info(sb.toString());

        sb = new StringBuilder();
        sb.append("       ");
        for (int j = 0; j < v.dependencies.size(); j++) {
          sb.append(v.dependencies.get(j) + " ");
        }
        FlLogger.info(sb.toString());
      }
    }
    FlLogger.info("");
  }

  private void writeDebugFile(IndexTable marks) {
    if (outputFile == null) {
      return;
    }

    final String sep = ";";
    File f;
    f = new File(outputFile);
    int ix = 1;
    int ixLastDot = outputFile.lastIndexOf('.');
    String stem = ixLastDot < 0 ? outputFile : outputFile.substring(0, ixLastDot);
    PrintStream fs = null;

    while (fs == null) {
      try {
        fs = new PrintStream(f);
      } catch (FileNotFoundException e) {
        // A folder that is missing or can't be written fails every name, so no file is written.
        if (!f.getAbsoluteFile().getParentFile().canWrite()) {
          FlLogger.errorFormatted("Could not create debug output file {}", f.getAbsolutePath(), e);
          return;
        }
        // Example: if "out.csv" cannot be opened, "out1.csv" and then "out2.csv" are tried.
        f = new File(outputFile.replace(stem, stem + ix));
        ++ix;
      }
    }

    try {
      // Write output of all equations and pick out the matched variable.
      fs.println("Index" + sep + "Equation" + sep + "Assigned to variable" + sep + "Variable occurrences");
      for (int i = 0; i < equations.size(); i++) {
        SymbExpr e = equations.get(i);
        fs.print(i + sep + e.root.toString());

        int assignedIx = -1;
        for (int j = 0; j < e.cache.size(); j++) {
          int varIx = e.cache.get(j);
          // The assigned variable is the one whose matching value equals this equation's index.
          if (marks.valueAt(varIx) == i) {
            assignedIx = varIx;
            break;
          }
        }

        fs.print(sep + assignedIx);
        for (int j = 0; j < e.cache.size(); j++) {
          int varIx = e.cache.get(j);
          if (varIx == assignedIx) {
            fs.print(sep + "[" + vars.get(varIx).paddedName() + "]");
          } else if (varIx != NO_INDEX) {
            fs.print(sep + vars.get(varIx).paddedName());
          }
        }
        fs.println();
      }

      // Write all variables.
      fs.println("Index" + sep + "Variable" + sep + "Type (SymbVar)" + sep + "Type (DaeVar)" + sep +
          "Assigned to equation" + sep + "Expression/Weight" + sep + "Equation occurrences");

      for (int i = 0; i < vars.size(); i++) {
        DaeVar v = vars.get(i);

        // Write assigned equation
        fs.print(i + sep + v.qualifiedName(sep) + sep + marks.valueAt(i) + sep);

        // The weight column is written only for state and algebraic variables.
        switch (v.type) {
          case STATE:
          case ALGEBRAIC:
            fs.print(v.order);
            break;
          case CONSTANT:
            fs.print(v.text);
            break;
          case ELIMINATED:
            fs.print(v.node.toString());
            break;
        }

        for (int j = 0; j < v.dependencies.size(); j++) {
          fs.print(sep + v.dependencies.get(j));
        }
        fs.println();
      }
      fs.println();
    } finally {
      fs.close();
    }
  }

  /**
   * Return the DAE system as a multi-line string (e.g., for textual debugging)
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();

    // Write out the variables.
    for (DaeVar dv : vars) {
      result.append(dv.paddedName());
      if (dv.type == DaeVar.Type.CONSTANT) {
        result.append(" = " + dv.text + " (CONSTANT)");
      }
      if (dv.type == DaeVar.Type.ELIMINATED) {
        result.append(" = " + dv.node + " (ELIMINATED)");
      }
      result.append("\n");
    }

    // After a blank line write the equations.
    result.append("\n");
    for (SymbExpr eq : equations) {
      result.append(eq + " = 0\n");
    }

    return result.toString();
  }

  /**
   * An equation ordered by descending highest derivative order, then by number of variables, then by index.
   */
  private static class EquationRank implements Comparable {
    private final int index;
    private final SymbExpr equation;
    private final int order;

    EquationRank(int index, SymbExpr equation, int order) {
      this.index = index;
      this.equation = equation;
      this.order = order;
    }

    public int compareOrder(EquationRank er) {
      // Sort by order, then by cache size, then by equation index.
      int ret = Integer.compare(er.order, order);
      if (ret != 0) {
        return ret;
      }

      ret = Integer.compare(equation.cache.size(), er.equation.cache.size());
      if (ret != 0) {
        return ret;
      }

      return Integer.compare(index, er.index);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder();
      result.append("Index = " + index + "\n");
      result.append("Max order = " + order  + "\n");
      result.append("0 = " + equation + "\n");
      result.append("Number of variables = " + equation.cache.size());

      return result.toString();
    }

    /**
     * Equality depends only on the index, which is also the last sort key, so compareTo returns 0
     * exactly when equals is true.
     */
    @Override
    public boolean equals(Object o) {
      if (o instanceof EquationRank) {
        EquationRank req = (EquationRank) o;
        if (index == req.index) {
          return true;
        }
      }
      return false;
    }

    @Override
    public int compareTo(Object arg0) {
      return compareOrder((EquationRank) arg0);
    }
  }


  /**
   * Class containing a variable index and a derivative order.
   */
  static class VarDerivative implements Comparable {
    /** Variable index. */
    public final int variable;
    /** Variable derivative order. */
    public final int derivative;

    public VarDerivative(int i, int order) {
      this.variable = i;
      this.derivative = order;
    }

    @Override
    public String toString() {
      return "Variable index = " + this.variable + ", derivative order = " + this.derivative;
    }

    @Override
    public int hashCode() {
      return variable + 31 * derivative;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof VarDerivative)) {
        return false;
      }
      VarDerivative vd = (VarDerivative) o;
      if (this.variable == vd.variable && this.derivative == vd.derivative) {
        return true;
      }
      return false;
    }

    public int compareByOrder(VarDerivative vd2) {
      if (this.derivative < vd2.derivative) {
        return -1;
      } else if (this.derivative > vd2.derivative) {
        return 1;
      } else { // Use variable value as discriminator
        if (this.variable < vd2.variable) {
          return -1;
        } else if (this.variable > vd2.variable) {
          return 1;
        }
        return 0;
      }
    }

    @Override
    public int compareTo(Object o) {
      return compareByOrder((VarDerivative) o);
    }
  }

  /**
   * Class containing a variable index and weight (an order). It is used to track the order of a variable in the
   * elimination algorithm.
   */
  static class WeightedVar implements Comparable {
    /** Variable index. */
    public final int varIndex;
    /** Variable weight (order). */
    public final int weight;

    public WeightedVar(int variable, int order) {
      this.varIndex = variable;
      this.weight = order;
    }

    @Override
    public String toString() {
      return "Variable index = " + varIndex + ", elimination weight = " + weight;
    }

    @Override
    public int hashCode() {
      return varIndex + 31 * weight;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof WeightedVar)) {
        return false;
      }
      WeightedVar vd = (WeightedVar) o;
      if (this.varIndex == vd.varIndex && this.weight == vd.weight) {
        return true;
      }
      return false;
    }

    /**
     * Reversed comparison, so the highest weight is popped first. Weights are never negative,
     * because push and the VarQueue constructor skip negative orders, so the subtraction cannot
     * overflow. Example: comparing weight 3 against weight 5 gives 5 - 3 = 2, so the weight-5
     * entry comes out first.
     */
    public int compareWeight(WeightedVar vw) {
      // Use inverse ordering (priorityQueue pop() removes the first (lowest) element).
      return vw.weight - weight;
    }


    @Override
    public int compareTo(Object o) {
      return this.compareWeight((WeightedVar) o);
    }
  }


  /**
   * Contains a priority queue of WeightedVar objects, each variable queued at most once.
   */
  static class VarQueue {
    /** Marks the variables currently in the queue. */
    private final BitSet queued;
    /** Variable queue. */
    final PriorityQueue<WeightedVar> queue;

    /** Create a queue containing all algebraic variables with a non-negative order. */
    VarQueue(List<DaeVar> vars) {
      queued = new BitSet(vars.size());
      // Capacity is only a sizing hint. Example: 30 variables give 10, 60 give 20.
      queue = new PriorityQueue<>(Math.max(10, vars.size() / 3));

      for (int i = 0; i < vars.size(); i++) {
        DaeVar v = vars.get(i);
        if (v.type == DaeVar.Type.ALGEBRAIC && v.order >= 0) {
          queue.add(new WeightedVar(i, v.order));
          queued.set(i);
        }
      }
    }

    boolean isEmpty() {
      return queue.isEmpty();
    }

    /** Remove the entry with the highest weight and return its variable index. */
    int pop() {
      int vix = queue.remove().varIndex;

      // Clearing the bit lets the variable be queued again later.
      queued.clear(vix);
      return vix;
    }

    /** Append an entry, ignoring it if it is already queued or the order is negative. */
    void push(int ix, int order) {
      // Variables with a negative order never enter the queue.
      if (order >= 0 && !queued.get(ix)) {
        queue.add(new WeightedVar(ix, order));
        queued.set(ix);
      }
    }
  }
}
