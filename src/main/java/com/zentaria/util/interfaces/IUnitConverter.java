/*
 * Defines the unit conversion and dimension checking operations used by expression handling, plus
 * value types for their results. Dimension holds an exponent vector fixed at seven entries and
 * adds two special states, undefined and inconsistent, which multiply and divide resolve through
 * combine. DEFAULT_ARGUMENT_HANDLER checks each function argument's units in turn and reports no
 * special argument dimensions.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.classes.Complex;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.Pair;
import com.zentaria.util.classes.exprparser.ExprNode2;
import com.zentaria.util.classes.exprparser.FunctionCallNode;
import com.zentaria.util.exceptions.FlException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

/**
 *
 * Interface defining public functionality that is exported to any package that needs to use
 * unit conversion functionality.
 *
 */
public interface IUnitConverter {
	/**
	 * Runs checkUnits on every child from index 1 on, passing the child's index and false, and
	 * skips child 0; getArgumentDimensions returns null.
	 */
	public static final ArgumentUnitHandler DEFAULT_ARGUMENT_HANDLER = new ArgumentUnitHandler() {
		@Override
		public void applyArgumentUnits(FunctionCallNode func, IUnitConverter uc) throws FlException {
			for(int i = 1; i < func.childCount(); i++) {
				func.getChildNode(i).checkUnits(i, uc, false);
			}
		}

		@Override
		public int[][] getArgumentDimensions(FunctionCallNode func, IUnitConverter uc, FlStringList args, int gl, Collection<String> definedVars) {
			return null;
		}
	};
	
    public boolean handlesSeveralSystems();
    public boolean isParamNode();

    public String[] addOrGetFactor(String str, boolean isExpression);
    public Map<String, String> getConversionFactors();

    public List<String> toElementSyntax(Set<String> hashListElements);

    public void prepareForInterpretUnit(boolean isExpression);
    public void resetUnitVars();
    public void resetExpressionVars();
    public void resetConversionFactors();
    public double[] convertUnit(String unit);
    public int[] getBaseDimPowers(String string);
    public DimensionUnitPair deduceDim(FlStringList string, int[] index, String unit,
					               int gl, boolean varOptional);
    public boolean isConsistent(int[] d1Array, int[] d2Array, boolean dimlessOK);
    public UnitConversionInfo getCompatibleUnits(String unit, int gl);
    public int[] getDimension(String string, int gl);
    public double convertToUnit(double value, String toUnit);
    public Complex convertToUnit(Complex value, String toUnit);
    public String getUnitExpr(String string, int gl);
    public String getUnitExprFromParamNames(String string, int gl);
    public String getUnitExpr(String string, String ns, int gl);
    public Optional<String> getCompatibleQuantity(String dim);
    public String toString(int[] unit, String... names);
    public String toString(int[] unit, boolean isParam, String... names);
    public String toString(String unit);
    public DimensionUnitPair deduceDimAndSymbol(FlStringList argUnit, ExprNode2 n, int gl, Collection<String> definedVars);

    public String generateBaseUnitsKeyForGeometry();
    public String expandExpression(String expression, String units);
    
    public void checkFunctionArgumentDims(String funcName, int[][] argDims);

    /**
     * Check that the dimension of an operator expression is valid.
     * @param op The operator node.
     * @param args The arguments.
     * @param lineNumber A line number for displaying errors to the user.
     * @return The dimension of the expression.
     */
    public DimensionUnitPair getOperatorDimension(FunctionCallNode op, FlStringList args, int lineNumber);

    /**
     * Get the handler for arguments for a function, if any. May be null, in which case no special treatment is performed.
     */
    ArgumentUnitHandler getArgumentUnitHandler(String funcName, int numArgs);

    public IUnitConverter getConverterForSol(String solName);

    /**
    * Push the nested converter onto the stack and
    * return the previous/parent converter.
    *
    * @return the parent converter
    */
    public IUnitConverter pushNestedConverter(IUnitConverter nested);

    public boolean interpretUnit(ExprNode2 expr, int units);

    /**
     * Gets the base system tags being included in the given map.
     */
    public List<String> getBaseSystemTags(Map<String, Integer> map);
    public String getBaseUnitPowers(int[] incData);
    
    public IUnitConverter getConverterForComponent(String moduleName);
    public IUnitConverter getConverterForTrigonometricArguments();
    public boolean useUnitSystems();
	@Deprecated
	public void hashVariable(Integer id, String unit, int[] base);
	public void registerTemporaryVariable(String name, int[] base);

	public boolean ignoreUnitsForTrigFunc();
	public double getSIFactor(String unit);

	public String getBaseUnitLabelForUnitSystemNone(String unit);
	public String getFuncOrOpType(String funcName, Integer numArgs);
	public Dimension getInputUnitDimensions();
	
	public Optional<String> getInputUnit();
	public boolean isGeometry();
    // Interface definitions for internal classes
    public static class UnitConversionInfo {
	public int [] dimensions;
	public String [] unitNames;
	public String [] symbols;
	public String label;
    }
    /**
     * getDimensions returns the pair's first element and getUnit its second, both as stored.
     */
    public static class DimensionUnitPair extends Pair<int[], String> {
	public DimensionUnitPair(int[] dimensions, String unit) {
	    super(dimensions, unit);
	}
	public int[] getDimensions() {
	    return first;
	}
	public String getUnit() {
	    return second;
	}
    }
    static class Dimension {
	private Optional<int[]> powers; // Undefined: null, Inconsistent: empty, Defined: non-empty

	/**
	 * The cast selects the private Optional constructor, since a bare null would be ambiguous with
	 * the int[] constructor; a null Optional marks the undefined state.
	 */
	private static final Dimension UNDEFINED = new Dimension((Optional<int[]>) null);
	private static final Dimension INCONSISTENT = new Dimension(Optional.empty());
	/**
	 * The public constructor pads the empty array to seven zeros.
	 */
	private static final Dimension DIMENSIONLESS = new Dimension(new int[0]);

	private Dimension(Optional<int[]> d) {
	    powers = d;
	}
	public static Dimension undefined() { return UNDEFINED; }
	public static Dimension inconsistent() { return INCONSISTENT; }
	public static Dimension dimensionless() { return DIMENSIONLESS; }
	/**
	 * Arrays.copyOf pads a shorter array with zeros, cuts a longer one to seven entries and keeps
	 * the caller's array separate: [1, 0, -2] becomes [1, 0, -2, 0, 0, 0, 0].
	 */
	public Dimension(int[] d) {
	    int fixedLength = 7;
	    int[] result = new int[fixedLength];
	    System.arraycopy(d, 0, result, 0, Math.min(d.length, fixedLength));
	    powers = Optional.of(Arrays.copyOf(d, fixedLength));
	}
	public boolean isDefined() {
	    return powers != null && powers.isPresent();
	}
	public boolean isDimensionless() {
	    // Compares against seven zeros, so any defined instance with all-zero powers counts, not
	    // only DIMENSIONLESS.
	    return isDefined() && Arrays.equals(powers.get(), new int[7]);
	}
	public boolean isInconsistent() {
	    // Identity comparison works because the Optional constructor is private and used only for
	    // the two shared instances.
	    return this == INCONSISTENT;
	}
	public boolean isUndefined() {
	    return this == UNDEFINED;
	}
	/**
	 * Only valid on defined instances: undefined throws NullPointerException and inconsistent
	 * throws NoSuchElementException. Returns a copy.
	 */
	public int[] getPowers() {
	    return Arrays.copyOf(powers.get(), 7);
	}
	public boolean hasPowers(int[] d) {
	    // The argument is padded or cut to seven entries first, so hasPowers([1]) is true for [1,
	    // 0, 0, 0, 0, 0, 0]; undefined and inconsistent instances never match.
	    int[] array = new int[7];
	    System.arraycopy(d, 0, array, 0, Math.min(d.length, 7));
	    return powers != null && powers.filter(t -> Arrays.equals(t, array)).isPresent();
	}
	@Override
	public boolean equals(Object other) {
	    if (!(other instanceof Dimension))
		return false;
	    // Inconsistent never equals anything, not even itself, and undefined equals only itself;
	    // comparing two defined instances falls through to hasPowers.
	    if (this == INCONSISTENT || other == INCONSISTENT) {
		return false;
	    }
	    if (other == UNDEFINED) {
		return this == other;
	    }
	    return hasPowers(((Dimension)other).powers.get());
	}
	public Dimension multiply(Dimension other) {
	    // Adds exponents entry by entry, e.g. [1, 0, ...] times [1, -1, ...] gives [2, -1, ...].
	    return combine(this, other, (d1, d2) -> {
		int[] result = new int[7];
		for (int i = 0; i < 7; i++)
		    result[i] = d1[i] + d2[i];
		return new Dimension(result);
	    });
	}
	public Dimension divide(Dimension other) {
	    // Subtracts the other's exponents, e.g. [1, 0, ...] divided by [1, -1, ...] gives [0, 1,
	    // ...].
	    return combine(this, other, (d1, d2) -> {
		int[] result = new int[7];
		for (int i = 0; i < 7; i++)
		    result[i] = d1[i] - d2[i];
		return new Dimension(result);
	    });
	}
	private static Dimension combine(Dimension d1, Dimension d2, BiFunction<int[], int[], Dimension> f) {
	    // Inconsistent wins over everything, and two undefined inputs stay undefined. A single
	    // undefined input counts as dimensionless, so undefined divided by [1, 0, ...] gives [-1,
	    // 0, ...].
	    if (d1.isInconsistent() || d2.isInconsistent())
		return INCONSISTENT;
	    if (d1.isUndefined()) {
		if (d2.isUndefined())
		    return undefined();
		d1 = dimensionless();
	    }
	    if (d2.isUndefined()) {
		d2 = dimensionless();
	    }
	    return f.apply(d1.powers.get(), d2.powers.get());
	}
	@Override
	public String toString() {
	    // Checks run in this order, so an all-zero defined instance prints "Dimensionless" rather
	    // than its array.
	    if (isInconsistent()) {
		return "Inconsistent";
	    } else if (isUndefined()) {
		return "Undefined";
	    } else if (isDimensionless()) {
		return "Dimensionless";
	    } else {
		return Arrays.toString(powers.get());
	    }
	}
    }

	/**
	 * Special handling of the units of function arguments.
	 */
    interface ArgumentUnitHandler {
    	/**
    	 * Special argument computation. Returns the dimensions of the arguments.
    	 */
    	int[][] getArgumentDimensions(FunctionCallNode func, IUnitConverter uc, FlStringList argUnits, int gl, Collection<String> definedVars);
    	/**
    	 *  Apply {@link FunctionCallNode#getChild(int)}.checkUnits(index, uc) for the arguments.
    	 *  @param func the node to operate on
    	 */
    	void applyArgumentUnits(FunctionCallNode func, IUnitConverter uc) throws FlException;
    }
}
