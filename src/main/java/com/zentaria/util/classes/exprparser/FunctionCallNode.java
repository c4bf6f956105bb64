/*
 * A function-call node with the name at child 0 and arguments in the following children. After
 * positioning, setPositionRecursive rebuilds the call without its parenthesis children and puts
 * the new node in this node's place in the parent. parseUnits asks the converter for the call's
 * dimensions and stores unitLabel, which getUnitExponents later reads, so exponents stay empty
 * until parseUnits has run. lookupUnit uses BuiltInFunctions metadata to pass an argument's unit
 * through. collectSymbols opens name scopes for arguments, simplify turns d(u, v) into a
 * DiffOperator, and getDimensions reconciles argument dimensions.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.Pair2;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.interfaces.IUnitConverter.Dimension;
import com.zentaria.util.interfaces.IUnitConverter.DimensionUnitPair;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class FunctionCallNode extends ExprNode2
{
  /**
   * Set by checkUnits once converter.interpretUnit returns true. While false, later calls try
   * again.
   */
  private boolean unitsInterpreted;
  /**
   * Written by parseUnits, with "1" when the converter gives no unit, and read by
   * getUnitExponents.
   */
  private String unitLabel = null;

  public FunctionCallNode(int id)
  {
    super(id);
  }

  @Override
  public ExprNode2 newInstance()
  {
    return new FunctionCallNode(FUNCTION);
  }

  @Override
  public Object accept(ExprVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

    @Override
  public void setPositionRecursive(int positionInParent, int parserPosition)
  {
    super.setPositionRecursive(positionInParent, parserPosition);
    // Only the name and the two parentheses: the call has no arguments
    if (childCount()==3) {
      FlException ex = new FlException("Function_cannot_be_called_without_arguments");
      ex.addParameterPair("Function", getChildNode(0).getText());
      ex.addParameterPair("Position", getChildNode(0).getColumn());
      throw ex;
    }
    // Rebuild the call without the opening and closing parenthesis children
    ExprNode2 newParent = new FunctionCallNode(FUNCTION);
    getChildNode(0).attachTo(newParent, 0);
    // The children between the parentheses shift down by one. For example, [f, (, a, b, )] becomes
    // [f, a, b].
    for (int i=2; i<childCount()-1; i++) {
      getChildNode(i).attachTo(newParent, i-1);
    }
    // The rebuilt node takes this node's slot in the parent at positionInParent.
    newParent.attachTo(getParentNode(), positionInParent);
  }

  @Override
  protected boolean isPrefixable()
  {
    return true;
  }

  @Override
  public void appendToken(StringBuilder ts)
  {
    if (ts.length() > 0) {
        ts.append(' ');
    }
    // The token carries the name and the argument count. For example, rebuilt f(a, b) gives "() f
    // 2".
    ts.append("() ").append(getChildNode(0).getText()).append(' ').append(childCount()-1);
  }

  @Override
  public void fillArity(int[] retVal)
  {
    retVal[0] = 1;
    retVal[1] = 1;
    retVal[2] = childCount() - 1;
  }

    @Override
    public int[] parseUnits(FlStringList unitNameList, IUnitConverter conv, int pos, boolean verifyUnitLabels)
    {
        if (verifyUnitLabels) {
            // While verifying unit labels, any function call is rejected.
            throw new UnitException("Unit_syntax_error");
        }
        try {
            DimensionUnitPair dimensionUnitPair = conv.getOperatorDimension(this, unitNameList, pos);
            // A missing unit is stored as "1", which getUnitExponents treats as no unit.
            unitLabel = dimensionUnitPair.getUnit() != null ? dimensionUnitPair.getUnit() : "1";
            return dimensionUnitPair.getDimensions();
        } catch (FlException ex) {
            // The function name is added to the converter's error before rethrowing.
            ex.addParameterPair("Function", getChildNode(0).getText());
            throw ex;
        }
    }

    @Override
    public Pair2<String,String> lookupUnit(Function<String, Pair2<String,String>> variables)
    {
        String funcName = getChildNode(0).getText();
        int argCount = childCount() - 1;

        // An exact match on name and argument count is tried first, then the name alone.
        BuiltInFunctions func = BuiltInFunctions.fromNameAndArgs(funcName, argCount);
        if (func==null) {
            func = BuiltInFunctions.fromName(funcName);
            if (func==null) {
                return null;
            }
        }
        List<Pair2<String,String>> argUnits = new ArrayList<>(childCount() - 1);
        for (int i = 0; i < childCount() - 1; i++) {
            // Argument units are looked up in order, and entries may be null.
            argUnits.add(getChildNode(i + 1).lookupUnit(variables));
        }
        if (func.identical != null) {
            // Each group lists 1-based argument numbers whose units must all be known and equal.
            // For example, units "m" and "s" in one group give null.
            for (int[] same : func.identical) {
                for (int i = 0; i < same.length; i++) {
                    if (argUnits.get(same[i]-1)==null ||  argUnits.get(same[i] - 1).first == null) {
                        return null;
                    }
                }
                for (int i = 0; i < same.length; i++) {
                    String unitTl = argUnits.get(same[i] - 1).first;
                    for (int j = i + 1; j < same.length; j++) {
                        if (!unitTl.equals(argUnits.get(same[j] - 1).first)) {
                            return null;
                        }
                    }
                }
            }
        }
        // A powerExpr of the form argN returns the unit pair of argument N, 1-based. For example,
        // "arg2" returns the second argument's pair.
        if (func.powerExpr!=null  && func.powerExpr.startsWith("arg")) {
            int argNr = FlStringUtil.extractNumberSuffix(func.powerExpr);
            // Re-forming "arg" plus the parsed number must reproduce the string exactly.
            if (argNr < 0 || !func.powerExpr.equals("arg"+argNr)) {
                // Only allow input arg[0-9]+ as power
                return null;
            }
            // For functions matched by name only, N may exceed the actual arguments, which gives
            // null.
            if (func.isByNameOnly() && argNr> argCount) {
                return null;
            }
            return argUnits.get(argNr-1);
        }
        // Any other powerExpr gives no unit.
        return null;
    }


  @Override
  public void appendTo(StringBuilder sb, Map<String, String> varUnits, int contextPrecedence)
  {
    sb.append(getChildNode(0).getText());
    sb.append('(');
    boolean isCommaNeeded = false;
    for (int i=1; i<this.childCount(); i++) {
      ExprNode2 n = getChildNode(i);
      // Parenthesis children are skipped, and printing stops at the first closing one. This lets
      // output work both before and after setPositionRecursive strips them.
      if (n.getType()==LPAREN) {
          continue;
      }
      if (n.getType()==RPAREN) {
          break;
      }
      if (isCommaNeeded) {
          sb.append(", ");
      }
      isCommaNeeded = true;
      // Arguments are separated by ", " and printed at context 0.
      n.appendTo(sb, varUnits, 0);
    }
    sb.append(')');
  }


  @Override
  protected void collectSymbols(Set<String> variables, Set<String> functions, Set<ExprNode2> visitedNodes, VariableScope scope)
  {
    // The visited set stops shared nodes from being collected twice.
    if (visitedNodes.contains(this)) {
        return;
    }
    visitedNodes.add(this);

    if (functions!=null) {
      // The name child is collected into the functions set, passed in the variables slot.
      getChildNode(0).collectSymbols(functions, null, visitedNodes, null);
    }

    int childCount = childCount();
    int[][] scopeForChildren = null;
    if (scope!=null) {
        // For each child, the scope gives the child indices whose names are bound while that child
        // is visited.
        scopeForChildren = scope.subscriptsFor(getChildNode(0).getText(), childCount);
    }

    if (scopeForChildren == null) {
        for (int i=1; i<childCount; i++) {
            getChildNode(i).collectSymbols(variables, functions, visitedNodes, scope);
        }
    }
    else {
        for (int i = 1; i<childCount; i++) {
            if (scopeForChildren[i]==null)
            {
                getChildNode(i).collectSymbols(variables, functions, visitedNodes, scope);
            }
            else if (scopeForChildren[i].length==1 && scopeForChildren[i][0]==-1)
            {
                //Do nothing
            }
            else {
                // The names are pushed, the child is visited, then the same count is popped so the
                // scope is restored. For example, {2} binds child 2's name while child i is
                // visited.
                for (int scopeIndex : scopeForChildren[i]) {
                    scope.pushName(getChildNode(scopeIndex).getText());
                }
                getChildNode(i).collectSymbols(variables, functions, visitedNodes, scope);
                for (int j = 0; j < scopeForChildren[i].length; j++) {
                    scope.popName();
                }
            }
        }
    }
  }


  @Override
  public ExprNode2 substitute(Map<String,String> varSubst, Map<String, String> funcSubst)
  {
    ExprNode2[] newChildren = new ExprNode2[childCount()];

    newChildren[0] = getChildNode(0);
    if (funcSubst!=null) {
      // The name is substituted through funcSubst, used as a variable map with no function map.
      newChildren[0] = newChildren[0].substitute(funcSubst, null);
    }

    boolean isSame = newChildren[0] == getChildNode(0);
    for (int i=1; i<childCount(); i++) {
      ExprNode2 child = getChildNode(i);
      newChildren[i] = child.substitute(varSubst, funcSubst);
      if (newChildren[i] != child) {
        isSame = false;
      }
    }

    // Unchanged calls return this, so shared subtrees stay shared.
    if (isSame) {
        return this;
    }
    ExprNode2 newRoot = new FunctionCallNode(FUNCTION);
    for (int i=0; i<newChildren.length; i++) {
      newChildren[i].attachTo(newRoot, i);
    }

    return newRoot;
  }

  @Override
  public Map<String, boolean[]> collectMasks(Map<String, Map<String, boolean[]>> childrenFlags,
                                                   Map<String, Integer> varCounts,
                                                   Map<String, Function<String, Map<String, boolean[]>>> operatorHandlers,
                                                   Map<String, Function<String, Map<String, boolean[]>>> functionHandlers)
  {
    Map<String, boolean[]> retMap = new HashMap<>();

    // Masks are built only when the name is a key of either handler map. Otherwise the result is
    // an empty map.
    if (operatorHandlers.containsKey(getChildNode(0).getText()) ||
        functionHandlers.containsKey(getChildNode(0).getText())) {
      List<Map<String, boolean[]>> children = new ArrayList<>();
      for (int i=1; i<childCount(); i++) {
        children.add(getChildNode(i).collectMasks(childrenFlags, varCounts, operatorHandlers, functionHandlers));
      }
      
      for (Map.Entry<String, Integer> count : varCounts.entrySet()) {
        // Each variable's flags are the OR of all arguments' flags, and a missing entry counts as
        // all false. For example, [T,F] and [F,T] give [T,T].
        boolean[] depFlags = new boolean[count.getValue()];
        Arrays.fill(depFlags, false);
        for (Map<String, boolean[]> child : children) {
          depFlags = ArrayUtil.or(depFlags, child.getOrDefault(count.getKey(), new boolean[depFlags.length]));
        }
        retMap.put(count.getKey(), depFlags);
      }
    }

    return retMap;
  }


  @Override
  public ExprNode2 simplify()
  {
    // A call d(u, v) with two arguments whose second argument passes isVariable becomes a
    // DiffOperator. Only u is simplified.
    if (childCount()==3 &&
        getChildNode(0).getText().equals("d") &&
        getChildNode(2).isVariable()) {
      ExprNode2 diff = new DiffOperator();
      getChildNode(1).simplify().attachTo(diff, 0);
      getChildNode(2).attachTo(diff, 1);
      return diff;
    }

    return super.simplify();
  }

    @Override
    public void checkUnits(int index, IUnitConverter converter, boolean verifyUnitLabels)
    {
        if (verifyUnitLabels) {
            throw new UnitException("Unit_syntax_error");
        }
        if (!unitsInterpreted) {
            // interpretUnit is retried on each check until it returns true.
            unitsInterpreted = converter.interpretUnit(this, index);
        }
        // The argument handler is chosen by function name and argument count.
        // A null handler means no special treatment: the default handler checks each argument.
        IUnitConverter.ArgumentUnitHandler handler = converter.getArgumentUnitHandler(getChildNode(0).getText(), childCount()-1);
        (handler != null ? handler : IUnitConverter.DEFAULT_ARGUMENT_HANDLER).applyArgumentUnits(this, converter);
    }

  @Override
  public Map<String, Integer> getUnitExponents()
  {
      Map<String, Integer> exponents = new LinkedHashMap<>();
      // A null label or "1" yields an empty map.
      if (unitLabel != null && !"1".equals(unitLabel)) {
          if (!FlStringUtil.isUnitName(unitLabel)) {
              // A label that fails isUnitName is parsed as an expression, and that expression's
              // exponents are returned.
              return ExpressionUtil.parseExpression(unitLabel, false).getUnitExponents();
          }
          // A plain unit name maps to itself with exponent 1.
          exponents.put(unitLabel, 1);
      }

      return exponents;
  }

    @Override
    public ExprNode2 substituteVars(List<String> sourceSymbolNames, List<ExprNode2> targetExprs, String targetPrefix)
    {
        // The call is returned as is, and its arguments are not substituted.
        return this;
    }


    @Override
    protected int evalUnitOp(int index, double factor, FlStringList unitNames, IUnitConverter converter, int mode)
    {
        // mode is passed as parseUnits' position. The arguments are then evaluated only for their
        // side effects.
        int[] dims = parseUnits(unitNames, converter, mode, false);
        for (int i=1; i<childCount(); i++) {
            getChildNode(i).evalUnitOp(index, factor, unitNames, converter, mode);
        }

        // The result is this call's exponent at index, or 0 when the converter gave no dimensions.
        return dims == null ? 0 : dims[index];
    }

    @Override
    protected Dimension getDimensions(IUnitConverter converter)
    {
        int nrChildren = childCount();
        Dimension[] childsDims = new Dimension[nrChildren];
        Dimension retVal = Dimension.undefined();
        for (int i=1; i<nrChildren; i++) {
            childsDims[i] = getChildNode(i).getDimensions(converter);
            // The first defined argument dimension is kept. A later defined one that differs makes
            // the result inconsistent. For example, m, undefined, m gives m, while m, s gives
            // inconsistent.
            if (retVal.isUndefined()) {
                retVal = childsDims[i];
            }
            else if (!childsDims[i].isUndefined() &&  !retVal.equals(childsDims[i])) {
                retVal = Dimension.inconsistent();
            }
        }
        if ("range".equals(getChildNode(0).getText())) {
            // For range, when the common dimension matches the converter's input unit, each
            // argument without dimensions is replaced by that unit.
            if (retVal.equals(converter.getInputUnitDimensions())) {
                for (int i=1; i<nrChildren; i++) {
                    if (childsDims[i].isUndefined()) {
                        replaceChildWithUnit(i, converter.getInputUnit().get());
                    }
                }
                return retVal;
            }
            return retVal;
        }
        try {
            // Other calls use the converter's own dimensions for the call, with an empty unit list
            // and position -1.
            int[] dims = parseUnits(new FlStringList(), converter, -1, false);
            return dims == null ? Dimension.undefined() : new Dimension(dims);
        }
        catch (UnitException ex) {
            // A unit error is reported as an inconsistent dimension rather than thrown.
            return Dimension.inconsistent();
        }
    }
}
