package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.Pair2;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.methods.BaseDimensions;
import com.zentaria.util.methods.FlNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.Function;

//***********************************************************************************
public abstract class ExprNode2 implements ExprNode, Precedence, ExprConstants, Cloneable
//***********************************************************************************
{
    // Fields
    //----------------------------------------------------------------------
    protected ExprNode  parent    = null;
    /**
     * Stays null until the first setChild, and childCount reports 0 for null. Slots skipped by an
     * out-of-order setChild stay null.
     */
    protected ExprNode[] children = null;
    protected final int  type;
    private int    line   = 0;
    private int    column = 0;
    /**
     * Null until setText is called. getTextLength and intValue2 need a non-null value.
     */
    private String text   = null;

    public final static int MODE_DEFAULT = 0;
    public final static int MODE_ALT = 1;

    //----------------------------------------------------------------------
    public ExprNode2(int type)
    {
        this.type = type;
    }

    /**
     * simplify uses this to build the replacement node. It copies only the text into it, not the
     * line or column.
     */
    public abstract ExprNode2 newInstance();

    /**
     * This is a deep clone, specific to the parse tree
     */
    @Override
    public Object clone()
    {
        // super.clone copies every field, including the parent and the children array reference.
        // Only the children are then rebuilt, so the root clone keeps the original's parent.
        ExprNode2 result;
        try
        {
            result = (ExprNode2)super.clone();
        }
        catch (CloneNotSupportedException exc) {
            result = null;
        }
        // A fresh array is needed here; otherwise the clone and the original would share, and
        // overwrite, each other's child slots.
        result.children = new ExprNode[childCount()];
        for (int i=0;i < childCount();i++) {
            result.children[i] = (ExprNode)((ExprNode2)getChild(i)).clone();
            result.children[i].setParent(result);
        }
        return result;
    }

    //**********************************************************************
    // Methods from ExprNode interface, accepted methods normally
    // work just on setting and retrieving main data
    //**********************************************************************
    @Override
    public void beginChildren()
    {
    }

    @Override
    public void endChildren()
    {
    }

    @Override
    public void setParent(ExprNode parent)
    {
        this.parent    = parent;
    }

    @Override
    public ExprNode getParent()
    {
        return parent;
    }

    public ExprNode2 getParentNode()
    {
        return (ExprNode2)getParent();
    }

    @Override
    public void setChild(ExprNode child, int index)
    {
        // Grows the array to exactly index+1. For example, setting index 5 on an empty node gives
        // length 6, with slots 0 to 4 null. The child's parent is not set here; attachTo sets both
        // links.
        if (children == null)
        {
            children = new ExprNode[index+1];
        }
        else if (index >= children.length)
        {
            ExprNode[] tmp = new ExprNode[index + 1];
            System.arraycopy(children, 0, tmp, 0, children.length);
            children = tmp;
        }

        children[index] = child;
    }

    @Override
    public ExprNode getChild(int index)
    {
        return children[index];
    }

    public ExprNode2 getChildNode(int index)
    {
        return (ExprNode2)children[index];
    }

    public ExprNode2 getLastChild()
    {
        // Needs at least one child, and returns whatever is in the last slot, null included.
        return (ExprNode2)children[children.length - 1];
    }

    /**
     * Links both directions. The slot in any previous parent still refers to this node.
     */
    public void attachTo(ExprNode2 target, int index)
    {
        target.setChild(this, index);
        this.setParent(target);
    }

    /**
     * Returns the number of children of this node or 0.
     * @return The number of children of this node or 0.
     */
    @Override
    public int childCount()
    {
        return (children == null ? 0 : children.length);
    }

    /**
     * Converts the node to expression text.
     */
    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        // An empty map means no identifiers are renamed while printing.
        this.appendWithMap(sb, Collections.EMPTY_MAP);
        return sb.toString();
    }

    protected boolean isPrefixable()
    {
        // Subclasses to override.
        return false;
    }

    public void appendToken(StringBuilder sb)
    {
        // Subclasses to override.
    }

    public void fillArity(int[] arity)
    {
        // Subclasses override if relevant. Used by appendPrefix.
        return;
    }

    public abstract void appendTo(StringBuilder sb, Map<String, String> id2name, int depth);

    public void appendWithMap(StringBuilder sb, Map<String, String> map)
    {
        appendTo(sb, map, 0);
    }

    /**
     *  Applies the given name substitutions.
     *  @return The new node.
     */
    public abstract ExprNode2 substitute(Map<String,String> renaming, Map<String,String> indices);

    /**
     * Computes a boolean mask per key. Not supported by the base implementation.
     */
    public Map<String,boolean[]> collectMasks(
        Map<String,Map<String,boolean[]>> perModelPerGeomMasks,
        Map<String,Integer> sizes,
        Map<String,java.util.function.Function<String,Map<String,boolean[]>>> modelResolvers,
        Map<String,java.util.function.Function<String,Map<String,boolean[]>>> selectionAssociations)
    {
        throw new UnsupportedOperationException("Unsupported_expression_X#"+toString());
    }

    /**
     * Returns this when no child changed, so callers can detect "no change" by identity. Unchanged
     * children are re-parented to the new node too, so the original node's children no longer
     * point back to it.
     */
    public ExprNode2 simplify()
    {
        if (childCount() == 0)
            return this;
        ExprNode2[] simplifiedChildren = new ExprNode2[childCount()];
        boolean noChildChange = true;
        for (int i=0; i < childCount(); i++)
        {
            ExprNode2 child = getChildNode(i);
            simplifiedChildren[i] = child.simplify();
            if (simplifiedChildren[i] != child)
                noChildChange = false;
        }
        if (noChildChange)
            return this;
        ExprNode2 result = this.newInstance();
        result.setText(this.getText());
        // Sized up front so that attachTo's setChild never has to grow the array.
        result.children = new ExprNode[simplifiedChildren.length];
        for (int i=0; i < simplifiedChildren.length; i++)
        {
            simplifiedChildren[i].attachTo(result, i);
        }
        return result;
    }

    /**
     * Iterative pre-order output. fillArity gives {first argument index, step, argument count}.
     * For example, {0, 2, 3} selects children 0, 2 and 4.
     */
    public void appendPrefix(StringBuilder sb)
    {
         if (!this.isPrefixable())
            throw new FlException("Cannot convert parse tree to prefix.");

        // The array is reused for every popped node, so any prefixable node must overwrite all
        // three entries. The base fillArity leaves them unchanged.
        int[] arity = new int[3];

        Stack<ExprNode2> stack = new Stack<ExprNode2>();
        stack.push(this);
        while (!stack.empty())
        {
            ExprNode2 item = stack.pop();
            item.appendToken(sb);
            item.fillArity(arity);
            int a1 = arity[0], step = arity[1], a2 = arity[2];
            // Check whether all arguments can be prefixed as well.
            boolean useInline = true;
            // Stops at the first argument that cannot be prefixed.
            for (int i=0, j=a1; (i < a2) && useInline; i++, j+=step)
                useInline = item.getChildNode(j).isPrefixable();
            if (useInline)
            {
                // Pushed last to first so they pop in order 0, 2, 4 for the example above.
                for (int i=0, j=a1+(a2-1)*step; i < a2; i++, j-=step)
                    stack.push(item.getChildNode(j));
            }
            else
            {
                // Each argument gets its own appendPrefix call, which throws for any argument that
                // is not prefixable.
                for (int i=0, j=a1; i < a2; i++, j+=step)
                    item.getChildNode(j).appendPrefix(sb);
            }
        }
        return;
    }

    //**********************************************************************
    public int getType()
    {
        return type;
    }

    public void setPosition(int line, int column)
    {
        this.line  = line;
        this.column  = column;
    }

    public int getLine()
    {
        return line;
    }

    public int getColumn()
    {
        return column;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    /**
     * @return The length of the text attribute.
     */
    public int getTextLength()
    {
        return getText().length();
    }

    //---------------------------------------------------------------------
    //   NUMBERS
    //---------------------------------------------------------------------
    public double realValue()
    {
        // Only numeric subclasses override this. The node type goes into the exception as "Id".
        FlException exc = new FlException("Internal_error_Node_is_not_arithmetic");
        exc.addParameterPair("Id", String.valueOf(type));
        throw exc;
    }

    public double imagValue()
    {
        FlException exc = new FlException("Internal_error_Node_is_not_arithmetic");
        exc.addParameterPair("Id", String.valueOf(type));
        throw exc;
    }

    //---------------------------------------------------------------------
    //   UNITS
    //---------------------------------------------------------------------
    /**
     * Returns the dimensions of the unit represented by this node.
     * The base implementation accepts only the number 1 when {@code calcDims} is set.
     * @return null if {@code calcDims} is false, otherwise an array of dimensions
     */
    public int[] parseUnits(FlStringList unitNameList, IUnitConverter conv, int pos, boolean calcDims)
    {
        // With calcDims set, only an integer-valued number equal to 1 is accepted. "1" and "1.0"
        // pass; "2" and "0.5" both become a UnitException.
        if (calcDims) {
            try {
                if (intValue2() == 1) {
                    // Dimensionally neutral
                    return new int[BaseDimensions.dimensionCount];
                }
                throw new UnitException("Unit_syntax_error");
            }
            catch (NumberFormatException exc) {
                throw new UnitException("Unit_syntax_error");
            }
        }
        return null;
    }

    public Pair2<String,String> lookupUnit(Function<String,Pair2<String,String>> lookup)
    {
        return null;
    }

    /*
     * Checks the units of the children, or requires this node to be the number 1
     * when calcDims is set.
     */
    public void checkUnits(int index, IUnitConverter conv, boolean calcDims)
    {
        // When calcDims is false, the node itself is not checked: each child is checked with its
        // own index. When it is true, the children are not visited.
        if (!calcDims)
        {
            for (int i = 0; i < this.childCount(); i++)
            {
                this.getChildNode(i).checkUnits(i, conv, false);
            }
            return;
        }

        try
        {
            if (intValue2() != 1)
                throw new UnitException("Unit_syntax_error");
        }
        catch (NumberFormatException exc)
        {
            throw new UnitException("Unit_syntax_error");
        }
    }

    /**
     * Throws NumberFormatException for any non-number node and for text that does not parse as a
     * double, such as a complex literal.
     */
    protected int intValue2() throws NumberFormatException
    {
        if (!this.isNumber())
            throw new NumberFormatException();
        String unitFactor = getText();
        double dValue = Double.parseDouble(unitFactor);
        // The cast truncates toward zero, so non-integers fail the check below. 2.5 gives 2, a
        // difference of 0.5. 3e10 saturates to Integer.MAX_VALUE and also fails. NaN casts to 0,
        // and NaN minus 0 is not 0.0, so it is rejected as well.
        int iValue = (int)dValue;
        if ((dValue - iValue) != 0.0)
            throw new NumberFormatException();
        return iValue;
    }

    /**
     * Same rule as parseUnits: only the number 1 is accepted, with no exponents. ComplexConstNode
     * overrides this for every number.
     */
    public Map<String,Integer> getUnitExponents()
    {
        try
        {
            if (intValue2() != 1)
                throw new UnitException("Unit_syntax_error");
        }
        catch (NumberFormatException exc)
        {
            throw new UnitException("Unit_syntax_error");
        }
        return new LinkedHashMap<String,Integer>();
    }

    public void evalSymbolic(int index, double scale, int mode, FlStringList unusedUnits, IUnitConverter unitConv,
                             int flags)
    {
        throw new RuntimeException("Internal error symbolic processing.");
    }

    protected int evalUnitOp(int index, double scale, FlStringList unitNames, IUnitConverter converter, int mode)
    {
        /* Unit op defaults to false for most expression nodes.
         */
        return 0;
    }

    /** Multiply the view scale factor onto this operation's child.
      * @param childIndex Zerobased index of the relevant child.
      * @param factor The numeric factor the unit in the child will be multiplied with.
      */
    protected void scaleChild(int childIndex, double factor)
    {
        // Rewrites child childIndex as the three-child node (child, operator, factor).
        ExprMultOpNode result = new ExprMultOpNode(MULT);
        // The old child must be detached into result before line 437 replaces slot childIndex. After
        // that, getChildNode(childIndex) returns result.
        this.getChildNode(childIndex).attachTo(result, 0);
        ExprMultOp mulScaleAndUnit = new ExprMultOp(MULT_OP);
        // Magnitudes below 1 are written as a division by the reciprocal, so 0.001 becomes "/
        // 1000". Zero keeps "*" because 1/0 would be infinite.
        if (Math.abs(factor) >= 1 || factor == 0.0)
        {
            mulScaleAndUnit.setText("*");
        }
        else
        {
            mulScaleAndUnit.setText("/");
            factor = 1 / factor;
        }
        mulScaleAndUnit.attachTo(result, 1);
        // The factor is rounded through its shortest string form before the constant node is
        // built.
        String scaleString = FlNumberUtil.shortestRepresentation(factor, 1e-14, 5);
        double scaleValue = Double.parseDouble(scaleString);
        ComplexConstNode scale = new ComplexConstNode(scaleValue, 0.0);
        scale.attachTo(result, 2);
        result.attachTo(this, childIndex);
    }

    protected void replaceChildWithUnit(int childIndex, String unitString)
    {
        UnitMultiplyNode result = new UnitMultiplyNode(UNIT);
        this.getChildNode(childIndex).attachTo(result, 0);
        ExprNode2 expr = ExpressionUtil.parseExpression(unitString, false);
        UnitBracketNode bracket = new UnitBracketNode(UNIT_MODIFIER);
        expr.attachTo(bracket, 0);
        bracket.attachTo(result, 1);
        result.attachTo(this, childIndex);
    }

    protected void replaceChildWithInverseUnit(int childIndex, String unitString)
    {
        UnitMultiplyNode result = new UnitMultiplyNode(UNIT);
        this.getChildNode(childIndex).attachTo(result, 0);
        // The parentheses invert a compound unit as a whole: 1/(m/s) rather than 1/m/s.
        ExprNode2 expr = ExpressionUtil.parseExpression("1/(" + unitString + ")", false);
        UnitBracketNode bracket = new UnitBracketNode(UNIT_MODIFIER);
        expr.attachTo(bracket, 0);
        bracket.attachTo(result, 1);
        result.attachTo(this, childIndex);
    }

    public boolean isNumber()
    {
        return (type == NUMERIC);
    }

    /**
     * With ignoreUnknownUnits, every child with a defined dimension is divided by the input unit.
     * Otherwise only children whose dimension equals the input unit's dimension are. Children with
     * undefined dimension are never changed.
     */
    public final void scaleToInputUnit(IUnitConverter converter, boolean ignoreUnknownUnits)
    {
        if (!converter.getInputUnit().isPresent())
            throw new IllegalArgumentException("Scaling to input unit requires an input unit to be defined by the unit converter.");
        for (int i = 0; i < this.childCount(); ++i)
        {
            IUnitConverter.Dimension dim = this.getChildNode(i).getDimensions(converter);
            if (!dim.isUndefined() && (ignoreUnknownUnits || dim.equals(converter.getInputUnitDimensions())))
            {
                this.replaceChildWithInverseUnit(i, converter.getInputUnit().get());
            }
        }
    }

    public final void scaleChildrenToInput(IUnitConverter converter)
    {
        if (!converter.getInputUnit().isPresent())
            throw new IllegalArgumentException("Scaling to input unit requires an input unit to be defined by the unit converter.");
        for (int i = 0; i < this.childCount(); ++i)
        {
            // The opposite case to scaleToInputUnit: only children with undefined dimension get
            // the input unit multiplied on.
            if (this.getChildNode(i).getDimensions(converter).isUndefined())
            {
                this.replaceChildWithUnit(i, converter.getInputUnit().get());
            }
        }
    }

    protected IUnitConverter.Dimension getDimensions(IUnitConverter converter)
    {
        return IUnitConverter.Dimension.undefined();
    }

    /**
     * Needs at least three children. It compares children 0 and 2, matching the (operand,
     * operator, operand) layout built by scaleChild.
     */
    protected final IUnitConverter.Dimension combineDimensions(IUnitConverter converter,
            Function<IUnitConverter.Dimension, IUnitConverter.Dimension> combinator)
    {
        IUnitConverter.Dimension dim1 = this.getChildNode(0).getDimensions(converter);
        IUnitConverter.Dimension dim2 = this.getChildNode(2).getDimensions(converter);
        // An inconsistent side always wins, before undefined sides are considered.
        if (dim1.isInconsistent() || dim2.isInconsistent())
            return IUnitConverter.Dimension.inconsistent();
        IUnitConverter.Dimension inputDim = converter.getInputUnitDimensions();
        // This dimension query can modify the tree. An undefined side gets the input unit attached
        // only when the other side matches the input dimensions.
        if (dim1.isUndefined())
        {
            if (dim2.isUndefined())
                return IUnitConverter.Dimension.undefined();
            if (dim2.equals(inputDim))
            {
                this.replaceChildWithUnit(0, converter.getInputUnit().get());
                return combinator.apply(inputDim);
            }
            return combinator.apply(dim2);
        }
        if (dim2.isUndefined())
        {
            if (dim1.equals(inputDim))
            {
                this.replaceChildWithUnit(2, converter.getInputUnit().get());
                return combinator.apply(inputDim);
            }
            return combinator.apply(dim1);
        }
        // Two defined but different dimensions are inconsistent.
        if (dim1.equals(dim2))
            return combinator.apply(dim1);
        return IUnitConverter.Dimension.inconsistent();
    }

    public boolean isErrorNode()
    {
        return (type == ERROR_TYPE);
    }

    public boolean isUnit()
    {
        return (type == UNIT);
    }
    public boolean isString()
    {
        return (type == STRING);
    }
    public boolean isMult()
    {
        return (type == MULT);
    }
    public boolean isPowerOp()
    {
        return (type == POWER_OP);
    }
    public boolean isUnaryOp()
    {
        return (type == UNARY_OP);
    }
    public boolean isFunction()
    {
        return (type == FUNCTION);
    }
    public boolean isVariable()
    {
        return (type == VARIABLE);
    }
    public boolean isVector()
    {
        return (type == VECTOR);
    }

    /**
     *  Collects the symbol names used in this subtree into the given sets,
     *  visiting each node once.
     */
    protected void collectSymbols(Set<String> globals, Set<String> functions, Set<ExprNode2> visited, VariableScope localNames)
    {
        // The visited set stops a node reachable twice from being collected twice.
        if (visited.contains(this))
            return;
        visited.add(this);

        int n = this.childCount();
        for (int i=0; i < n; i++)
            this.getChildNode(i).collectSymbols(globals, functions, visited, localNames);
    }

   /**
    *  Collects the symbol names used in this subtree into the given sets.
    */
    public final void collectSymbolsFlat(Set<String> globals, Set<String> functions)
    {
        // The scope passed down is null here, so collectSymbols overrides must accept a null
        // localNames.
        this.collectSymbols(globals, functions, new HashSet<ExprNode2>(), null);
    }

    public final void collectSymbolsScoped(Set<String> globals, Set<String> functions, VariableScope localNames)
    {
        // Names left over from an earlier run would otherwise hide globals.
        localNames.clearScope();
        this.collectSymbols(globals, functions, new HashSet<ExprNode2>(), localNames);
    }

    public void propagateDepth(final int newDepth)
    {
        for (int i=0; i < this.childCount(); i++)
            ((ExprNode2)this.getChild(i)).propagateDepth(newDepth);
    }

    // Each child receives its own index as the first argument.
    public void setPositionRecursive(final int positionInParent, final int parserPosition)
    {
        // The incoming positionInParent is ignored; each child gets its own index, and parserPosition is passed
        // through unchanged.
        for (int i=0; i < this.childCount(); i++)
            ((ExprNode2)this.getChild(i)).setPositionRecursive(i, parserPosition);
    }

    public static class VariableScope
    {
        private final ArrayList<String> variables = new ArrayList<String>();

        /**
         * Returns per-argument index lists for the scoped arguments of the given function call,
         * or null if the function has none.
         */
        public int[][] subscriptsFor(String function, int arity)
        {
            // For arity 4 this returns [null, {2}, {-1}, null]. Arity 2 or less returns null.
            if ("integrate".equals(function) || "sum".equals(function))
            {
                if (arity <= 2)
                    return null;
                int[][] ret = new int[arity][];
                ret[2] = new int[] { -1 };
                ret[1] = new int[] { 2 };
                return ret;
            }
            else if ("subst".equals(function) || "subst2".equals(function) || "substval".equals(function))
            {
                if (arity <= 1)
                    return null;
                int[][] ret = new int[arity][];
                // Pairs start at index 2. For arity 6: ret[1] = {2, 4}, and ret[2] and ret[4] are
                // {-1}. For arity 5 only index 2 is paired, and index 4 stays null.
                ret[1] = new int[(arity-2)/2];
                // Every second argument from index 2 on.
                for (int i=2; i+1 < arity; i=i+2)
                {
                    ret[1][(i-2)/2] = i;
                    ret[i] = new int[] { -1 };
                }
                return ret;
            }
            return null;
        }

        private final void clearScope() { this.variables.clear(); }
        final void pushName(String name) { this.variables.add(name); }
        /**
         * Must match an earlier pushName; on an empty scope it throws.
         */
        final void popName() { this.variables.remove(this.variables.size()-1); }
        final boolean containsName(String name) { return this.variables.contains(name); }
    }

    public void dumpTree(String preIndent)
    {
        System.out.print(preIndent+ExprNode2.tokenNames[type]);
        System.out.print(", Line: " + String.valueOf(line));
        System.out.print(", Column: " + String.valueOf(column));
        if (getText() != null)
        {
            System.out.print(", Value: " + getText());
        }
        System.out.println();
        // Null slots left by sparse setChild calls are skipped.
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                ExprNode2 x = (ExprNode2)children[i];
                if (x != null)
                {
                    x.dumpTree(preIndent + " ");
                }
            }
        }
    }

    protected void throwError(String key)
    {
        FlException exc = new FlException(key);
        exc.addParameterPair("Line[row]", String.valueOf(this.getLine()));
        exc.addParameterPair("Position", String.valueOf(this.getColumn()));
        throw exc;
    }

    /**
     *
     * @param names A list of all substitutions that should be applied.
     * @param expressions expressions that should be substituted.  Same size
     *   as names.
     * @param prependFunction The function name to prepend.
     * @return The substituted, new node.
     */
    public ExprNode2 substituteVars(List<String> names, List<ExprNode2> expressions, String prependFunction)
    {
        throw new FlException("Internal_error_symbolic_processing");
    }

    /**
     * Returns a debug string of this node and all its descendants.
     */
    public String toDebugString()
    {
        StringBuilder sb = new StringBuilder();
        this.appendDebug(sb);
        return sb.toString();
    }

    /**
     * Performs an iterative depth-first traversal of the node tree, appending debug information to the
     * given StringBuilder.  Each node is appended using the string format "$$type$text$nchild",
     * where type and nchild are integers.
     */
    protected void appendDebug(StringBuilder sb)
    {
        // Children must be non-null. A null text is written as "null". For example, a node of type
        // 5 with text "+" and two children writes "$$5$+$2".
        Stack<ExprNode2> stack = new Stack<ExprNode2>();

        // Push the initial node onto the stack.
        stack.push(this);

        while (!stack.isEmpty())
        {
            ExprNode2 node = stack.pop();
            int nchild = node.childCount();
            sb.append("$$").append(node.type)
                .append('$').append(node.text)
                .append('$').append(nchild);

            // Push children in reverse order because this is a depth-first traversal.
            for (int i = nchild - 1; i >= 0; i--)
            {
                ExprNode2 child = node.getChildNode(i);
                stack.push(child);
            }
        }
    }
}
