/*
 * Describes functions known to the expression parser: the interface declares what each function
 * reports about units, dimensions, grouping, description and syntax. The nested Group enum forms a
 * tree of category labels; group() walks up that tree to build a label path, and the global flags
 * can cut Definitions out so its children act as roots. FunctionSyntax holds static helpers that
 * build display signatures and argument-name lists for coordinate-based evaluation functions,
 * picking a label from the difference between two dimensions.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;

import java.util.Collection;
import java.util.List;

public interface Function {

  interface GroupInfo {

    String name();

    GroupInfo parent(boolean z);

    String[] group(boolean z, boolean z2);

    String desc(boolean z);

    boolean includeInParamExpression();
  }

  /**
   * Each constant holds an optional parent, a label and a flag for inclusion in parameter
   * expressions; BuiltIn, Definitions and Hidden have no parent.
   */
  public enum Group implements GroupInfo {
    /**
     * Only Definitions, Functions and MaterialFunctions override desc, returning a global label
     * when asked; desc is only reached for the root of a path, so the override shows only when the
     * group has no parent.
     */
    BuiltIn("Built_in"), MathematicalFunctions(BuiltIn, "Mathematical_functions", true), TrigonometricFunctions(BuiltIn, "Mathematical_functions", true), ParamOperator(BuiltIn, "Operators", true), Operators(BuiltIn, "Operators", false), Differentiation(Operators, "Differentiation", false), Evaluation(Operators, "Evaluation", false), Expressions(Operators, "Expressions", false), IntAveSum(Operators, "Integral_average_sum", false), Linearization(Operators, "Linearization", false), ScopedEvaluation(Operators, "Scoped_evaluation", false), Other(Operators, "Other", false), Definitions("Definitions") {
      @Override
      public String desc(boolean global) {
        return global ? "Global_definitions" : super.desc(global);
      }
    }, Functions(Definitions, "Functions", true) {
      @Override
      public String desc(boolean global) {
        return global ? "Global_functions" : super.desc(global);
      }
    }, MaterialFunctions(Definitions, "Material_functions", true) {
      @Override
      public String desc(boolean global) {
        return global ? "Global_material_functions" : super.desc(global);
      }
    }, ComponentCouplings(Definitions, "Component_couplings", false), InternalFunctions(Definitions, "#Internal functions", false), Hidden("#Hidden");
    
    private final Group parent;
    private final String group;
    private final boolean includeForParam;

    /**
     * Root constructor: no parent, and always included in parameter expressions.
     */
    private Group(String group2) {
      this(null, group2, true);
    }

    private Group(Group parent2, String group2, boolean includeForParam2) {
      this.parent = parent2;
      this.group = group2;
      this.includeForParam = includeForParam2;
    }

    @Override
    public boolean includeInParamExpression() {
      return this.includeForParam;
    }

    @Override
    public GroupInfo parent(boolean global) {
      // With global true, any group whose parent is Definitions reports no parent, so
      // Functions.parent(true) is null while Functions.parent(false) is Definitions.
      return (!global || this.parent != Definitions) ? this.parent : null;
    }

    @Override
    public String[] group(boolean global, boolean parentGlobal) {
      GroupInfo parent2 = parent(parentGlobal);
      // Recurses upward with the same flags and ends at a root, whose single entry is desc(global)
      // rather than its raw label; for example Functions.group(true, true) has no parent and
      // yields {"Global_functions"}, while Functions.group(false, false) passes {"Definitions"}
      // and {"Functions"} to p.b.
      return parent2 != null ? com.zentaria.util.methods.p.b(new String[][]{parent2.group(global, parentGlobal), {this.group}}) : new String[]{desc(global)};
    }

    @Override
    public String desc(boolean global) {
      return this.group;
    }
  }

  public interface ArgumentUnitHandler {
    void validate(f node, IUnitConverter unitConverter) throws FlException;

    int[][] dimensions(f node, IUnitConverter unitConverter, FlStringList list, int index, Collection<String> collection);
  }

  public static class FunctionSyntax {
    /**
     * The label is picked by edim - dim: 0 domain, 1 boundary, 2 edge but only when edim is 3,
     * anything else vertex; edim 2 with dim 0 therefore gives vertex. Two identical entries come
     * back only when edim equals dim and is 2 or 3, so edim 3, dim 3 gives two domain labels and
     * edim 3, dim 2 one boundary label.
     */
    public static String[] evaluationGroups(int edim, int dim, String dataset) {
        String desc = "";
        if (edim - dim == 0) {
            desc = "Evaluate_in_the_domain_at_the_given_coordinates_in_X#";
        } else if (edim - dim == 1) {
            desc = "Evaluate_on_the_boundary_at_the_given_coordinates_in_X#";
        } else if (edim - dim == 2 && edim == 3) {
            desc = "Evaluate_on_the_edge_at_the_given_coordinates_in_X#";
        } else {
            desc = "Evaluate_at_the_vertex_at_the_given_coordinates_in_X#";
        }
        String desc2 = desc + dataset;
        if (edim != dim || (edim != 2 && edim != 3)) {
            return new String[]{desc2};
        }
        return new String[]{desc2, desc2};
    }

    /**
     * Same dimension-difference mapping as evaluationGroups, but nothing is appended to the label.
     */
    public static String evaluationDescription(int edim, int dim) {
        String desc = "";
        if (edim - dim == 0) {
            desc = "Evaluate_in_the_domain_with_number_entity_in_X#";
        } else if (edim - dim == 1) {
            desc = "Evaluate_on_the_boundary_with_number_entity_in_X#";
        } else if (edim - dim == 2 && edim == 3) {
            desc = "Evaluate_on_the_edge_with_number_entity_in_X#";
        } else {
            desc = "Evaluate_at_the_vertex_with_number_entity_in_X#";
        }
        return desc;
    }

    /**
     * Each name is kept only if it is non-empty and ExprParser.a(name, true) throws no
     * ExprParserException; otherwise it becomes argN with N counted from 1, so {"a", ""} with
     * vararg true gives f(a, arg2, VARARG_PLACEHOLDER) when "a" passes the check.
     */
    public static String signature(String name, String[] argnames, boolean vararg) {
      StringBuilder allArgs = new StringBuilder();
      for (int i = 0; i < argnames.length; i++) {
        // The separator goes before every name but the first, so an empty array with vararg false
        // gives name().
        if (allArgs.length() > 0) {
          allArgs.append(", ");
        }
        String argname = argnames[i];
        boolean valid = false;
        if (!argname.isEmpty()) {
          try {
            ExprParser.a(argname, true);
            valid = true;
          } catch (ExprParserException unused) {
            valid = false;
          }
        }
        if (!valid) {
          argname = "arg" + (i + 1);
        }
        allArgs.append(argname);
      }
      return name + "(" + allArgs.toString() + (vararg ? Function.VARARG_SUFFIX : "") + ")";
    }

    /**
     * Model 1 ignores spatialdim_b and lists one coordinate per dimension plus expr for dimensions
     * 1 to 3; model 2 needs both dimensions equal and 2 or 3, and adds a quoted 'evaltype'. Every
     * other combination returns an empty array.
     */
    public static String[] argumentNames(int spatialdim_a, int spatialdim_b, int model_selection) {
      String[] arguments;
      String[] arguments2 = new String[0];
      if (model_selection == 1) {
        if (spatialdim_a == 1) {
          arguments = new String[]{"x", "expr"};
        } else if (spatialdim_a == 2) {
          arguments = new String[]{"x", "y", "expr"};
        } else if (spatialdim_a != 3) {
          return arguments2;
        } else {
          arguments = new String[]{"x", "y", "z", "expr"};
        }
      } else if (model_selection != 2 || spatialdim_a != spatialdim_b || (spatialdim_a != 2 && spatialdim_a != 3)) {
        return arguments2;
      } else {
        if (spatialdim_a == 2) {
          arguments = new String[]{"x", "y", "expr", "'evaltype'"};
        } else {
          arguments = new String[]{"x", "y", "z", "expr", "'evaltype'"};
        }
      }
      return arguments;
    }

    /**
     * Equal dimensions of 2 or 3 give two coordinate-and-expr groups followed by 'evaltype';
     * otherwise only spatialdim_a counts, so a=3, b=2 gives x, y, z, expr and a=4 gives an empty
     * array.
     */
    public static String[] argumentNames(int spatialdim_a, int spatialdim_b) {
      String[] arguments;
      String[] arguments2 = new String[0];
      if (spatialdim_a == spatialdim_b && (spatialdim_a == 2 || spatialdim_a == 3)) {
        if (spatialdim_a == 2) {
          arguments = new String[]{"x", "y", "expr", "x", "y", "expr", "'evaltype'"};
        } else {
          arguments = new String[]{"x", "y", "z", "expr", "x", "y", "z", "expr", "'evaltype'"};
        }
      } else if (spatialdim_a == 1) {
        arguments = new String[]{"x", "expr"};
      } else if (spatialdim_a == 2) {
        arguments = new String[]{"x", "y", "expr"};
      } else if (spatialdim_a != 3) {
        return arguments2;
      } else {
        arguments = new String[]{"x", "y", "z", "expr"};
      }
      return arguments;
    }
  }

  Function getDynamic(int i);

  String toString();

  boolean handleUnitError(n node, int index, int[][] dims, List<String> list, IUnitConverter unitConverter);

  int[] dimension(IUnitConverter unitConverter, int[]... dims);

  int getArgumentEdim(int i, int i2);

  String getArgumentUnits(int i);

  BuiltInFunctions getBuiltInFunction();

  void checkDims(IUnitConverter unitConverter, int[]... dims);
  String getPowerExpression(IUnitConverter unitConverter);

  ArgumentUnitHandler getArgumentUnitHandler();

  Group getGroup(boolean z);

  String getDescription();

  String getSyntaxExample();

  boolean isDynamic();

  boolean isTrigonometric();

  /**
   * Placed inside the closing parenthesis by signature when vararg is true.
   */
  public static final String VARARG_SUFFIX = ", VARARG_PLACEHOLDER";
  public static final String ELLIPSIS_ARGS = ", ...";
}
