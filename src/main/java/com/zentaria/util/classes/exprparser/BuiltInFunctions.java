/*
 * Catalogue of the expression parser's built-in functions and operators. Each constant records a
 * name, an argument count, a power-expression string, per-argument dimension vectors or unit
 * strings, groups of argument positions marked identical, a primary and optional alternative
 * Group, a description key and argument names. Several overloaded constructors all end in the
 * ten-argument one, and each derives the argument count its own way and fills in the arrays it was
 * not given. Constants override small predicates and scopeLevel to flag special handling. Once
 * every constant exists, a static block indexes them into two read-only maps, and fromName and
 * fromNameAndArgs query those maps.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.Pair2;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.BaseDimensions;
import com.zentaria.util.methods.FlLocale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built-in functions and operators of the expression parser.
 */
public enum BuiltInFunctions {
	
	// Basic mathematical functions
	
	log("log", null, Group.BasicFunctions, "Natural_logarithm", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	/**
	 * The int[][] form goes to the constructor that takes the argument count from the number of
	 * dimension vectors. For log10 that gives nArgs 1 with one all-zero vector of length
	 * BaseDimensions.dimensionCount, argUnits becomes a one-element array holding null, and
	 * identical becomes empty.
	 */
	log10("log10", null, Group.BasicFunctions, "Common_logarithm_base_10", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	log2("log2", null, Group.BasicFunctions, "Base-2_logarithm", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	exp("exp", null, Group.BasicFunctions, "Exponential_function", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	exp10("exp10", null, Group.Hidden, "Exponential_function_base_10", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	/**
	 * Here two separate int[] varargs are passed instead of one int[][], so argDims.length, and
	 * with it nArgs, is 2.
	 */
	poweps("poweps", null, Group.Hidden, "Power_function_with_finite_derivative_at_zero", new String[]{"x", "n"}, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount]),

	erf("erf", null, Group.SpecialFunctions, "Error_function", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	erfinv("erfinv", null, Group.SpecialFunctions, "Inverse_error_function", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),

	/**
	 * With nArgs 0 and isByNameOnly true, random is stored only in the byName map. fromNameAndArgs
	 * never returns it, whatever count is asked for, so callers must use fromName("random").
	 */
	random("random", null, 0, Group.SpecialFunctions, "Random_function,_uniform_distribution", new String[]{"x"}) {
		@Override public boolean isByNameOnly() {return true;}
	},
	randomnormal("randomnormal", null, 0, Group.SpecialFunctions, "Random_function,_normal_(Gaussian)_distribution", new String[]{"x"}) {
		@Override public boolean isByNameOnly() {return true;}
	},
	/**
	 * An explicit count with no identical groups goes through the identical-varargs constructor.
	 * argDims becomes {null}, with no dimension vector for x, and identical becomes an empty
	 * array.
	 */
	sqrt("sqrt", "arg1/2", 1, Group.BasicFunctions, "Square_root", new String[]{"x"}),
	sqrteps("sqrteps", "arg1/2", 1, Group.Hidden, "Square_root_with_finite_derivative_at_zero", new String[]{"x"}),
	
	/**
	 * The final String[0] picks the argUnits constructor, so nArgs is argUnits.length, which is 0.
	 * argDims is null and hasVariableArgs() is true, so the static block registers sin under
	 * argNames.length, and fromNameAndArgs("sin", 1) finds it.
	 */
	sin("sin", null, Group.TrigonometricFunctions, "Sine", new String[]{"x"}, new String[0]) {
		@Override public boolean takesAngle() {return true;}
	},
	cos("cos", null, Group.TrigonometricFunctions, "Cosine", new String[]{"x"}, new String[0]) {
		@Override public boolean takesAngle() {return true;}
	},
	tan("tan", null, Group.TrigonometricFunctions, "Tangent[function]", new String[]{"x"}, new String[0]) {
		@Override public boolean takesAngle() {return true;}
	},
	cot("cot", null, Group.TrigonometricFunctions, "Cotangent", new String[]{"x"}, new String[0]) {
		@Override public boolean takesAngle() {return true;}
	},
	sec("sec", null, Group.TrigonometricFunctions, "Secant", new String[]{"x"}, new String[0]) {
		@Override public boolean takesAngle() {return true;}
	},
	csc("csc", null, Group.TrigonometricFunctions, "Cosecant", new String[]{"x"}, new String[0]) {
		@Override public boolean takesAngle() {return true;}
	},
	
	/**
	 * The hyperbolic entries keep the default takesAngle() of false, unlike the trigonometric ones
	 * above, and they get nArgs 1 from their single zero vector.
	 */
	sinh("sinh", null, Group.HyperbolicFunctions, "Hyperbolic_sine", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	cosh("cosh", null, Group.HyperbolicFunctions, "Hyperbolic_cosine", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	tanh("tanh", null, Group.HyperbolicFunctions, "Hyperbolic_tangent", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	coth("coth", null, Group.HyperbolicFunctions, "Hyperbolic_cotangent", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	sech("sech", null, Group.HyperbolicFunctions, "Hyperbolic_secant", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	csch("csch", null, Group.HyperbolicFunctions, "Hyperbolic_cosecant", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),

	/**
	 * The inverse functions also return true from takesAngle() and have powerExpr "rad". Unlike
	 * sin, they pass a dimension vector, so nArgs is 1 here and not 0.
	 */
	asin("asin", "rad", Group.TrigonometricFunctions, "Inverse_sine_in_radians", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}) {
		@Override public boolean takesAngle() {return true;}
	},
	acos("acos", "rad", Group.TrigonometricFunctions, "Inverse_cosine_in_radians", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}) {
		@Override public boolean takesAngle() {return true;}
	},
	atan("atan", "rad", Group.TrigonometricFunctions, "Inverse_tangent_in_radians", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}) {
		@Override public boolean takesAngle() {return true;}
	},
	acot("acot", "rad", Group.TrigonometricFunctions, "Inverse_cotangent_in_radians", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}) {
		@Override public boolean takesAngle() {return true;}
	},
	asec("asec", "rad", Group.TrigonometricFunctions, "Inverse_secant_in_radians", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}) {
		@Override public boolean takesAngle() {return true;}
	},
	acsc("acsc", "rad", Group.TrigonometricFunctions, "Inverse_cosecant_in_radians", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}) {
		@Override public boolean takesAngle() {return true;}
	},
	/**
	 * The identical group {1, 2} uses 1-based positions and ties y and x together. The dimension
	 * vector array has nArgs rows, both null, because this path never fills them.
	 */
	atan2("atan2", "rad", 2, Group.TrigonometricFunctions, "Inverse_tangent_four-quadrant_in_radians", new String[]{"y", "x"}, new int[][]{{1, 2}}) {
		@Override public boolean takesAngle() {return true;}
	},
	
	asinh("asinh", null, Group.HyperbolicFunctions, "Inverse_hyperbolic_sine", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	acosh("acosh", null, Group.HyperbolicFunctions, "Inverse_hyperbolic_cosine", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	atanh("atanh", null, Group.HyperbolicFunctions, "Inverse_hyperbolic_tangent", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	acoth("acoth", null, Group.HyperbolicFunctions, "Inverse_hyperbolic_cotangent", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	asech("asech", null, Group.HyperbolicFunctions, "Inverse_hyperbolic_secant", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	acsch("acsch", null, Group.HyperbolicFunctions, "Inverse_hyperbolic_cosecant", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
		
	/**
	 * There is no identical group, so identical ends up as an empty array, never null, and code
	 * can iterate over it without a check.
	 */
	sign("sign", null, 1, Group.BasicFunctions, "Signum_function", new String[]{"u"}),
	/**
	 * Both arguments of min and max fall in one identical group. powerExpr "arg1" is stored as
	 * given and is not interpreted in this enum.
	 */
	min("min", "arg1", 2, Group.BasicFunctions, "Minimum_of_two_arguments", new String[]{"a", "b"}, new int[][]{{1, 2}}),
	max("max", "arg1", 2, Group.BasicFunctions, "Maximum_of_two_arguments", new String[]{"a", "b"}, new int[][]{{1, 2}}),

    mod("mod", "arg1", 2, Group.DiscreteFunctions, "a_Modulo_b", new String[]{"a", "b"}, new int[][]{{1, 2}}),
	/**
	 * range2 and range3 share the funName "range" but differ in nArgs. They get separate
	 * byNameAndArity keys, ("range", 2) and ("range", 3).
	 */
	range2("range", "arg1", 2, Group.BasicFunctions, "Create_a_range_of_numbers_with_integral_steps", new String[]{"a", "b"}, new int[][]{{1, 2}}),
	range3("range", "arg1", 3, Group.BasicFunctions, "Create_a_range_of_numbers_with_the_given_step", new String[]{"a", "step", "b"}, new int[][]{{1, 2, 3}}),

	ceil("ceil", "arg1", 1, Group.DiscreteFunctions, "Nearest_following_integer", new String[]{"x"}),
	floor("floor", "arg1", 1, Group.DiscreteFunctions, "Nearest_previous_integer", new String[]{"x"}),
	round("round", "arg1", 1, Group.DiscreteFunctions, "Round_to_closest_integer", new String[]{"x"}),
	/**
	 * round and round2 both use the name "round" and are told apart only by the arity of 1 or 2 in
	 * the lookup key.
	 */
	round2("round", "arg1", 2, Group.DiscreteFunctions, "Round_to_the_specified_precision", new String[]{"x", "p"}),
	
	// Special functions
	
	besselj("besselj", null, Group.SpecialFunctions, "Bessel_function_of_the_first_kind", new String[]{"a", "x"}, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount]),
	/**
	 * Like besselj above, each Bessel entry passes two int[] varargs, which gives nArgs 2 with
	 * all-zero vectors for both the order and the argument.
	 */
	bessely("bessely", null, Group.SpecialFunctions, "Bessel_function_of_the_second_kind", new String[]{"a", "x"}, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount]),
	besseli("besseli", null, Group.SpecialFunctions, "Modified_Bessel_function_of_the_first_kind", new String[]{"a", "x"}, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount]),
	besselk("besselk", null, Group.SpecialFunctions, "Modified_Bessel_function_of_the_second_kind", new String[]{"a", "x"}, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount]),
    /**
     * The count-plus-names constructor sets powerExpr to "1" and then, after delegating, replaces
     * each null argDims row with a fresh zero vector. legendre therefore ends with two zero
     * vectors.
     */
    legendre("legendre", 2, Group.SpecialFunctions, "Legendre_polynomial", "l", "x"),
    legendre2("legendre", 3, Group.SpecialFunctions, "Associated_Legendre_function", "l", "m", "x"),
    zernike("zernike", 4, Group.SpecialFunctions, "Zernike_polynomial_function", "n", "m", "r", "phi"),
    sphericaly("sphericaly", 4, Group.SpecialFunctions, "Spherical_harmonic_function", "l", "m", "theta", "phi"),
    sphericalyr("sphericalyr", 4, Group.SpecialFunctions, "Real_spherical_harmonic_function", "l", "m", "theta", "phi"),
    mieextinction("mieextinction", 2, Group.SpecialFunctions, "Extinction_efficiency_from_Mie_scattering_theory", "n", "x"),
    miescattering("miescattering", 2, Group.SpecialFunctions, "Scattering_efficiency_from_Mie_scattering_theory", "n", "x"),    
    
    /**
     * The discrete functions use the same constructor as legendre, so factorial has nArgs 1 and
     * one zero dimension vector.
     */
    factorial("factorial", 1, Group.DiscreteFunctions, "Factorial", "n"),
    binomial("binomial", 2, Group.DiscreteFunctions, "Binomial_coefficient", "n", "k"),
    gcd("gcd", 2, Group.DiscreteFunctions, "Greatest_common_divisor", "a", "b"),
    lcm("lcm", 2, Group.DiscreteFunctions, "Least_common_multiple", "a", "b"),

    /**
     * gamma has a single zero dimension vector, and its argUnits array holds one null.
     */
    gamma("gamma", null, Group.SpecialFunctions, "Gamma_function", new String[]{"x"}, new int[][]{new int[BaseDimensions.dimensionCount]}),
	psi("psi", null, Group.SpecialFunctions, "Psi_function_and_its_derivatives", new String[]{"x", "k"}, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount]),
	
	// Smoothed functions
	
	flsmhs("flsmhs", null, 2, Group.SpecialFunctions, "Smoothed_step_function_with_continuous_first_derivative_and_overshoot", new String[]{"x", "scale"}, new int[][]{{1, 2}}),
    /**
     * The derivative helpers sit in Group.Hidden. The group method returns {"#Hidden"} for them
     * because Hidden has no parent.
     */
    fldsmhs("fldsmhs", "-arg1", 2, Group.Hidden, "Derivative_of_the_smoothed_step_function", new String[]{"x", "scale"}, new int[][]{{1, 2}}),
	
	flsmsign("flsmsign", null, 2, Group.SpecialFunctions, "Smoothed_sign_function_with_continuous_first_derivative", new String[]{"x", "scale"}, new int[][]{{1, 2}}),
    fldsmsign("fldsmsign", "-arg1", 2, Group.Hidden, "Derivative_of_the_smoothed_sign_function", new String[]{"x", "scale"}, new int[][]{{1, 2}}),
	
	flc1hs("flc1hs", null, 2, Group.SpecialFunctions, "Smoothed_step_function_with_continuous_first_derivative_and_no_overshoot", new String[]{"x", "scale"}, new int[][]{{1, 2}}),
	flc2hs("flc2hs", null, 2, Group.SpecialFunctions, "Smoothed_step_function_with_continuous_second_derivative_and_no_overshoot", new String[]{"x", "scale"}, new int[][]{{1, 2}}),

	// Basic complex functions
	
	real("real", "arg1", 1, Group.BasicFunctions, "Real_part", new String[]{"u"}),
	/**
	 * An alternative group makes getGroup(false) return ParamOperator, while getGroup(true) still
	 * returns Other. usesDerivative() is overridden to true.
	 */
	realdot2("realdot", "arg1+arg2", 2, Group.Other, Group.ParamOperator, "Treat_complex_numbers_a_and_b_as_real_2-vectors_and_return_their_dot_product", new String[]{"a", "b"}) {
		@Override public boolean usesDerivative() {return true;}
	},
	/**
	 * The description and argNames are both null here. That is harmless in the static block
	 * because nArgs is 3, not 0, so argNames.length is never read.
	 */
	realdot3("realdot", "arg1+arg2", 3, Group.MathematicalFunctions, null, null) {
		@Override public boolean usesDerivative() {return true;}
	},
	imag("imag", "arg1", 1, Group.BasicFunctions, "Imaginary_part", new String[]{"u"}),
	conj("conj", "arg1", 1, Group.BasicFunctions, "Complex_conjugate", new String[]{"x"}),
	abs("abs", "arg1", 1, Group.BasicFunctions, "Absolute_value", new String[]{"x"}),
	arg("arg", "rad", 1, Group.BasicFunctions, "Phase_angle_in_radians", new String[]{"x"}),
	
	// Differentiation and Boolean test operators

	d("d", "arg1-arg2", 2, Group.Differentiation, Group.ParamOperator, "Differentiation_with_respect_to_x", new String[]{"f", "x"}) {
		@Override public boolean usesDerivative() {return true;}
	},
	/**
	 * pd, like d and dtang, returns true from usesDerivative(). Of the three, only d has an
	 * alternative group.
	 */
	pd("pd", "arg1-arg2", 2, Group.Differentiation, "Differentiation_with_respect_to_x_without_chain_rule_for_dependent_variables", new String[]{"f", "x"}) {
		@Override public boolean usesDerivative() {return true;}
	},
	dtang("dtang", "arg1-arg2", 2, Group.Differentiation, "Tangential_differentiation_at_a_boundary_with_respect_to_a_spatial_dimension_x", new String[]{"f", "x"}) {
		@Override public boolean usesDerivative() {return true;}
	},
	
	/**
	 * depends1 and depends2 share the name "depends" and differ by arity. Only depends2 has
	 * ParamOperator as its alternative group.
	 */
	depends1("depends", "1", 1, Group.BooleanAndConditional, "True_if_the_expression_depends_on_the_solution", new String[]{"expr"}),
	depends2("depends", "1", 2, Group.BooleanAndConditional, Group.ParamOperator, "True_if_the_expression_depends_on_the_variable", new String[]{"expr", "var"}),
	jacdepends1("jacdepends", "1", 1, Group.BooleanAndConditional, "True_if_the_Jacobian_of_the_expression_depends_on_the_solution", new String[]{"expr"}),
	jacdepends2("jacdepends", "1", 2, Group.BooleanAndConditional, "True_if_the_Jacobian_of_the_expression_depends_on_the_variable", new String[]{"expr", "var"}),
    islinear("islinear", "1", 1, Group.BooleanAndConditional, "True_if_the_expression_is_a_linear_function_of_the_solution", new String[]{"expr"}),
    /**
     * isinf and isnan list ParamOperator as an alternative, so getGroup(false) places them under
     * that group rather than BooleanAndConditional.
     */
    isinf("isinf", "1", 1, Group.BooleanAndConditional, Group.ParamOperator, "True_if_the_expression_evaluates_to_infinity", new String[]{"expr"}),
    isnan("isnan", "1", 1, Group.BooleanAndConditional, Group.ParamOperator, "True_if_the_expression_evaluates_to_NaN_not-a-number", new String[]{"expr"}),
    isdefined("isdefined", "1", 1, Group.BooleanAndConditional, "True_where_the_variable_is_defined_and_false_where_it_is_not_defined", new String[]{"variable"}),

	// Evaluation on geometric entities
	
	up1("up", "arg1", 1, Group.ScopedEvaluation, "Evaluate_in_domain_on_upside", new String[]{"expr"}) {
		// The level goes up by one and is capped at 3, and negative input gives -1. For example
		// 0→1, 2→3, 3→3 and -5→-1. relOp is ignored.
		@Override public int scopeLevel(int entityLevel, int relOp) {return entityLevel < 0 ? -1 : Math.min(entityLevel+1, 3);}
	},
	/**
	 * This uses the int[]-varargs constructor with a zero vector and a null, so nArgs is 2 and the
	 * key is ("up", 2). The description and argNames are null.
	 */
	up2("up", "arg2", Group.ScopedEvaluation, null, null, new int[BaseDimensions.dimensionCount], null) {
		@Override public int scopeLevel(int entityLevel, int relOp) {return entityLevel < 0 ? -1 : Math.min(entityLevel+1, 3);}
	},
	down1("down", "arg1", 1, Group.ScopedEvaluation, "Evaluate_in_domain_on_downside", new String[]{"expr"}) {
		@Override public int scopeLevel(int entityLevel, int relOp) {return entityLevel < 0 ? -1 : Math.min(entityLevel+1, 3);}
	},
	down2("down", "arg2", Group.ScopedEvaluation, null, null, new int[BaseDimensions.dimensionCount], null) {
		@Override public int scopeLevel(int entityLevel, int relOp) {return entityLevel < 0 ? -1 : Math.min(entityLevel+1, 3);}
	},
	mean("mean", "arg1", 1, Group.ScopedEvaluation, "Mean_value_of_expression_as_evaluated_in_adjacent_entities", new String[]{"expr"}) {
		@Override public int scopeLevel(int entityLevel, int relOp) {return entityLevel < 0 ? -1 : Math.min(entityLevel+1, 3);}
	},
	/**
	 * side follows the same path as up2. nArgs is 2 from the two dimension slots, and the first
	 * slot is a zero vector while expr has none.
	 */
	side("side", "arg2", Group.ScopedEvaluation, "Evaluate_in_the_adjacent_entity", new String[]{"entity", "expr"}, new int[BaseDimensions.dimensionCount], null) {
		@Override public int scopeLevel(int entityLevel, int relOp) {return entityLevel < 0 ? -1 : Math.min(entityLevel+1, 3);}
	},
    /**
     * dflux and uflux return true from isGeometric() but keep the default scopeLevel, which
     * returns its input level unchanged.
     */
    dflux("dflux", null, 1, Group.ScopedEvaluation, "Evaluate_boundary_flux_on_downside", new String[]{"u"}) {
        @Override public boolean isGeometric() {return true;}
    },
    uflux("uflux", null, 1, Group.ScopedEvaluation, "Evaluate_boundary_flux_on_upside", new String[]{"u"}) {
        @Override public boolean isGeometric() {return true;}
    },
    /**
     * embup and embdown reuse the capped scopeLevel rule of up and down but belong to
     * Group.Hidden.
     */
    embup("embup", "arg1", 1, Group.Hidden, "#Evaluate in embedded domain on upside", new String[]{"expr"}) {
        @Override public int scopeLevel(int entityLevel, int relOp) {return entityLevel < 0 ? -1 : Math.min(entityLevel+1, 3);}
    },
    embdown("embdown", "arg1", 1, Group.Hidden, "#Evaluate in embedded domain on downside", new String[]{"expr"}) {
        @Override public int scopeLevel(int entityLevel, int relOp) {return entityLevel < 0 ? -1 : Math.min(entityLevel+1, 3);}
    },
	
	// Special operators
	
	IF("if", "arg2", 3, Group.BooleanAndConditional, Group.ParamOperator, "Conditional_evaluation_expr1_if_the_condition_is_true_otherwise_expr2", new String[]{"cond", "expr1", "expr2"}, new int[][]{{2, 3}}),
	/**
	 * nif is variadic (nArgs 0) and by-name-only, so it is found only through fromName("nif").
	 */
	nif("nif", "arg2", 0, Group.BooleanAndConditional, Group.ParamOperator, "Nested_if_operator", new String[]{"cond1", "expr1", "cond2"}) {
		@Override public boolean isByNameOnly() {return true;}
	},
	/**
	 * Both the try and catch expressions fall in one identical group, {1, 2}.
	 */
	try_catch("try_catch", "arg1", 2, Group.BooleanAndConditional, "Attempt_to_evaluate_tryExpr_on_failure_evaluate_catchExpr_instead", new String[]{"tryExpr", "catchExpr"}, new int[][]{{1, 2}}),

	nojac("nojac", "arg1", 1, Group.Other, "Treat_argument_as_constant_during_differentiation_of_expressions", new String[]{"expr"}),
	treatasconst("treatasconst", "arg1", 1, Group.Other, "Treat_argument_as_independent_of_the_solution", new String[]{"expr"}),
	test("test", "arg1", 1, Group.Other, "Test_function_operator", new String[]{"expr"}),
	dest("dest", "arg1", 1, Group.IntegrationAndStatistics, "Evaluate_parts_of_an_integration_coupling_expression_on_destination_side", new String[]{"expr"}),
	linper("linper", "arg1", 1, Group.Linearization, "Mark_a_load_term_to_be_used_in_a_Linear_perturbation_solver", new String[]{"expr"}),
	linpoint("linpoint", "arg1", 1, Group.Linearization, "Access_the_linearization_point", new String[]{"expr"}),
	lintotal("lintotal", "arg1", 1, Group.Linearization, "Access_the_sum_of_the_linearization_point_and_linear_perturbation", new String[]{"expr"}),
	lintotalavg("lintotalavg", "arg1", 1, Group.Linearization, "Average_of_lintotal_expr_over_all_phases", new String[]{"expr"}),
	lintotalrms("lintotalrms", "arg1", 1, Group.Linearization, "Root_mean_square_of_lintotal_expr_over_all_phases", new String[]{"expr"}),
	lintotalpeak("lintotalpeak", "arg1", 1, Group.Linearization, "Maximum_of_lintotal_expr_over_all_phases", new String[]{"expr"}),
	/**
	 * atlintotalpeak has nArgs 2 with null dimension rows, since the identical-varargs path never
	 * fills them.
	 */
	atlintotalpeak("atlintotalpeak", "arg2", 2, Group.Linearization, "Value_of_expr2_at_the_maximum_of_lintotal_expr1_over_all_phases", new String[]{"expr1", "expr2"}),
	lindev("lindev", "arg1", 1, Group.Linearization, "Evaluate_linearized_at_the_linearization_point", new String[]{"expr"}),
	linsol("linsol", "arg1", 1, Group.Linearization, "Access_the_standard_solution_inside_linearization_access_functions", new String[]{"expr"}),
	linzero("linzero", "arg1", 1, Group.Linearization, "Evaluate_expression_with_zero_solution", new String[]{"expr"}),
	/**
	 * powerExpr is null for reacf, residual and the sensitivity entries below it, as it is for
	 * several mathematical functions above.
	 */
	reacf("reacf", null, 1, Group.Other, "Accurate_reaction_forces_and_fluxes", new String[]{"u"}),
	residual("residual", null, 1, Group.Other, "Last_residual", new String[]{"u"}),
	fsens("fsens", null, 1, Group.Sensitivity, "Functional_sensitivity_wrt_control_variable_p", new String[]{"p"}),
	fsensimag("fsensimag", null, 1, Group.Sensitivity, "Functional_sensitivity_wrt_imaginary_part_of_control_variable_p", new String[]{"p"}),
	sens("sens", null, 2, Group.Sensitivity, "Forward_sensitivity_solution_u_wrt_the_control_variable_p", new String[]{"u", "p"}),
	adj("adj", null, 1, Group.Sensitivity, "Adjoint_sensitivity_solution_u", new String[]{"u"}),

	// Integration and mean value operators
	
	ballavg("ballavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_ball_with_radius_r", new String[]{"r", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		// Each geometric average passes LENGTH.unitVector() for the radius or side and null for
		// expr. That gives nArgs 2 and isGeometric() true.
		@Override public boolean isGeometric() {return true;}
	},
	cubeavg("cubeavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_filled_cube_with_side_a", new String[]{"a", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		@Override public boolean isGeometric() {return true;}
	},
	circavg("circavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_circle_with_radius_r", new String[]{"r", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		@Override public boolean isGeometric() {return true;}
	},
	diskavg("diskavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_disk_with_radius_r", new String[]{"r", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		@Override public boolean isGeometric() {return true;}
	},
	sphavg("sphavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_sphere_with_radius_r", new String[]{"r", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		@Override public boolean isGeometric() {return true;}
	},
	/**
	 * The integral entries differ from the averages only in powerExpr and description. Their
	 * argument dimensions are the same.
	 */
	ballint("ballint", "arg2+LENGTH*3", Group.IntegrationAndStatistics, "Integral_on_the_ball_with_radius_r", new String[]{"r", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		@Override public boolean isGeometric() {return true;}
	},
	cubeint("cubeint", "arg2+LENGTH*3", Group.IntegrationAndStatistics, "Integral_on_the_filled_cube_with_side_a", new String[]{"a", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		@Override public boolean isGeometric() {return true;}
	},
	circint("circint", "arg2+LENGTH", Group.IntegrationAndStatistics, "Integral_on_the_circle_with_radius_r", new String[]{"r", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		@Override public boolean isGeometric() {return true;}
	},
	diskint("diskint", "arg2+LENGTH*2", Group.IntegrationAndStatistics, "Integral_on_the_disk_with_radius_r", new String[]{"r", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		@Override public boolean isGeometric() {return true;}
	},
	sphint("sphint", "arg2+LENGTH*2", Group.IntegrationAndStatistics, "Integral_on_the_sphere_with_radius_r", new String[]{"r", "expr"}, BaseDimensions.LENGTH.unitVector(), null) {
		@Override public boolean isGeometric() {return true;}
	},

	/**
	 * Adding a null slot for N gives nArgs 3, so the key is ("ballavg", 3) and it sits alongside
	 * ballavg's ("ballavg", 2).
	 */
	ballavg3("ballavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_ball_with_radius_r", new String[]{"r", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	cubeavg3("cubeavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_filled_cube_with_side_a", new String[]{"a", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	circavg3("circavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_circle_with_radius_r", new String[]{"r", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	diskavg3("diskavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_disk_with_radius_r", new String[]{"r", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	sphavg3("sphavg", "arg2", Group.IntegrationAndStatistics, "Average_on_the_sphere_with_radius_r", new String[]{"r", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	ballint3("ballint", "arg2+LENGTH*3", Group.IntegrationAndStatistics, "Integral_on_the_ball_with_radius_r", new String[]{"r", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	cubeint3("cubeint", "arg2+LENGTH*3", Group.IntegrationAndStatistics, "Integral_on_the_filled_cube_with_side_a", new String[]{"a", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	circint3("circint", "arg2+LENGTH", Group.IntegrationAndStatistics, "Integral_on_the_circle_with_radius_r", new String[]{"r", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	diskint3("diskint", "arg2+LENGTH*2", Group.IntegrationAndStatistics, "Integral_on_the_disk_with_radius_r", new String[]{"r", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	sphint3("sphint", "arg2+LENGTH*2", Group.IntegrationAndStatistics, "Integral_on_the_sphere_with_radius_r", new String[]{"r", "expr", "N"}, BaseDimensions.LENGTH.unitVector(), null, null) {
		@Override public boolean isGeometric() {return true;}
	},
	
	/**
	 * shapeorder uses the explicit-count constructor, so its one argDims row stays null.
	 */
	shapeorder("shapeorder", "1", 1, Group.Other, "The_element_order_used_for_discretization_of_a_variable", new String[]{"variable"}),
		
	// Solution-based operators
	
	prev("prev", "arg1", Group.SolutionBased, "Evaluate_at_the_ith_previous_time_step", new String[]{"expr", "i"}, null, new int[BaseDimensions.dimensionCount]),
	/**
	 * prev and bdf put null in the first slot and a zero vector in the second, giving nArgs 2.
	 */
	bdf("bdf", "arg1-TIME", Group.Differentiation, "Apply_backward_differentiation_formula_of_order_i_on_expression", new String[]{"expr", "i"}, null, new int[BaseDimensions.dimensionCount]),
	ppr("ppr", "arg1", 1, Group.Other, "Accurate_derivative_recovery", new String[]{"expr"}),
	pprint("pprint", "arg1", 1, Group.Other, "Accurate_derivative_recovery_within_each_domain_group", new String[]{"expr"}),
	/**
	 * "with" gives solnum a zero vector and expr no vector, while "at" gives t TIME.unitVector().
	 */
	with("with", "arg2", Group.SolutionBased, "Access_the_solution_with_number_solnum", new String[]{"solnum", "expr"}, new int[BaseDimensions.dimensionCount], null),
	at("at", "arg2", Group.SolutionBased, "Access_the_solution_at_time_t", new String[]{"t", "expr"}, BaseDimensions.TIME.unitVector(), null),
	/**
	 * withsol is variadic but not by-name-only, so the static block keys it by argNames.length,
	 * giving ("withsol", 2).
	 */
	withsol("withsol", "arg2", 0, Group.SolutionBased, "Access_the_solution_with_tag_soltag", new String[]{"soltag", "expr"}),
	withparam("withparam", "arg2", 0, Group.SolutionBased, "Access_the_solution_parameters_for_the_solution_with_tag_soltag", new String[]{"soltag", "expr"}),
	solstep("solstep", "arg1", 0, Group.SolutionBased, "Access_the_solution_from_a_previous_step", new String[]{"expr", "nstepsback"}),
	/**
	 * setind, setval and setconst are variadic with two argNames each, so they are registered
	 * under arity 2.
	 */
	setind("setind", "1", 0, Group.SolutionBased, "Specify_parameter_index_in_withsol_operator", new String[]{"parameter", "index"}),
	setval("setval", "1", 0, Group.SolutionBased, "Specify_parameter_value_in_withsol_operator", new String[]{"parameter", "value"}),
	setconst("setconst", "1", 0, Group.SolutionBased, "Specify_temporary_constant_in_withsol_operator", new String[]{"constant", "value"}),

	// Integration operators
	
	timeint3("timeint", "arg3+TIME", Group.IntegrationAndStatistics, "Time_integral", new String[]{"t1", "t2", "expr"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null),
	/**
	 * timeint3, timeint4 and timeint5 differ only in how many dimension slots they pass (3, 4 and
	 * 5). That yields three distinct "timeint" keys.
	 */
	timeint4("timeint", "arg3+TIME", Group.IntegrationAndStatistics, "Time_integral_with_tolerance", new String[]{"t1", "t2", "expr", "tol"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, new int[BaseDimensions.dimensionCount]),
	timeint5("timeint", "arg3+TIME", Group.IntegrationAndStatistics, "Time_integral_with_tolerance_and_minimum_interval", new String[]{"t1", "t2", "expr", "tol", "minlen"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount]),
	timeavg3("timeavg", "arg3", Group.IntegrationAndStatistics, "Time_average", new String[]{"t1", "t2", "expr"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null),
	timeavg4("timeavg", "arg3", Group.IntegrationAndStatistics, "Time_average_with_tolerance", new String[]{"t1", "t2", "expr", "tol"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, new int[BaseDimensions.dimensionCount]),
	timeavg5("timeavg", "arg3", Group.IntegrationAndStatistics, "Time_average_with_tolerance_and_minimum_interval", new String[]{"t1", "t2", "expr", "tol", "minlen"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount]),
	timemax3("timemax", "arg3", Group.IntegrationAndStatistics, "Maximum_over_time", new String[]{"t1", "t2", "expr"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null),
	/**
	 * The fourth argName is the quoted literal 'nointerp', and its dimension slot is null.
	 */
	timemax4("timemax", "arg3", Group.IntegrationAndStatistics, "Maximum_over_time_without_interpolation", new String[]{"t1", "t2", "expr", "'nointerp'"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, null),
	timemin3("timemin", "arg3", Group.IntegrationAndStatistics, "Minimum_over_time", new String[]{"t1", "t2", "expr"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null),
	timemin4("timemin", "arg3", Group.IntegrationAndStatistics, "Minimum_over_time_without_interpolation", new String[]{"t1", "t2", "expr", "'nointerp'"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, null),

	/**
	 * attimemax4 and attimemax5 take five and four slots respectively after t1 and t2, both of
	 * which carry TIME.unitVector().
	 */
	attimemax4("attimemax", "arg4", Group.IntegrationAndStatistics, "Evaluate_expr2_at_time_maximum_of_expr1", new String[]{"t1", "t2", "expr1", "expr2"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, null),
	attimemax5("attimemax", "arg4", Group.IntegrationAndStatistics, "Evaluate_expr2_at_time_maximum_of_expr1_without_interpolation", new String[]{"t1", "t2", "expr1", "expr2", "'nointerp'"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, null, null),
	attimemin4("attimemin", "arg4", Group.IntegrationAndStatistics, "Evaluate_expr2_at_time_minimum_of_expr1", new String[]{"t1", "t2", "expr1", "expr2"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, null),
	attimemin5("attimemin", "arg4", Group.IntegrationAndStatistics, "Evaluate_expr2_at_time_minimum_of_expr1_without_interpolation", new String[]{"t1", "t2", "expr1", "expr2", "'nointerp'"}, BaseDimensions.TIME.unitVector(), BaseDimensions.TIME.unitVector(), null, null, null),

	/**
	 * elemint gives gporder LENGTH.unitVector() and expr null, so nArgs is 2.
	 */
	elemint("elemint", "arg2+LENGTH*edim", Group.MeshBased, "Elementwise_integration", new String[]{"gporder", "expr"}, BaseDimensions.LENGTH.unitVector(), null),

	/**
	 * pmax2 has nArgs 2 and no identical groups. pmax4 has a different arity, so it can coexist
	 * under the same name.
	 */
	pmax2("pmax", "arg2", 2, Group.IntegrationAndStatistics, "Maximum_of_expr_over_all_values_of_parameter_p", new String[]{"p", "expr"}),
	pmin2("pmin", "arg2", 2, Group.IntegrationAndStatistics, "Minimum_of_expr_over_all_values_of_parameter_p", new String[]{"p", "expr"}),
	/**
	 * p, p1 and p2 form the identical group {1, 2, 3}, and the fourth argument, expr, is not in
	 * it.
	 */
	pmax4("pmax", "arg4", 4, Group.IntegrationAndStatistics, "Maximum_of_expr_over_all_values_between_p1_and_p2_of_parameter_p", new String[]{"p", "p1", "p2", "expr"}, new int[][]{{1, 2, 3}}),
	pmin4("pmin", "arg4", 4, Group.IntegrationAndStatistics, "Minimum_of_expr_over_all_values_between_p1_and_p2_of_parameter_p", new String[]{"p", "p1", "p2", "expr"}, new int[][]{{1, 2, 3}}),

    atpmax3("atpmax", "arg3", 3, Group.IntegrationAndStatistics, "Value_of_expr2_at_the_maximum_of_expr1_over_all_values_of_parameter_p", new String[]{"p", "expr", "expr2"}),
    atpmin3("atpmin", "arg3", 3, Group.IntegrationAndStatistics, "Value_of_expr2_at_the_minimum_of_expr1_over_all_values_of_parameter_p", new String[]{"p", "expr", "expr2"}),
    atpmax5("atpmax", "arg5", 5, Group.IntegrationAndStatistics, "Value_of_expr2_at_the_maximum_of_expr1_over_all_values_between_p1_and_p2_of_parameter_p", new String[]{"p", "p1", "p2", "expr1", "expr2"}, new int[][]{{1, 2, 3}}),
    atpmin5("atpmin", "arg5", 5, Group.IntegrationAndStatistics, "Value_of_expr2_at_the_minimum_of_expr1_over_all_values_between_p1_and_p2_of_parameter_p", new String[]{"p", "p1", "p2", "expr1", "expr2"}, new int[][]{{1, 2, 3}}),

	psum2("psum", "arg2", 2, Group.IntegrationAndStatistics, "Sum_of_expr_over_all_values_of_parameter_p", new String[]{"p", "expr"}),
	psum4("psum", "arg4", 4, Group.IntegrationAndStatistics, "Sum_of_expr_over_all_values_between_p1_and_p2_of_parameter_p", new String[]{"p", "p1", "p2", "expr"}, new int[][]{{1, 2, 3}}),
	/**
	 * pint4 ties its first three arguments together as pmax4 does. Its powerExpr is "arg4+arg1".
	 */
	pint4("pint", "arg4+arg1", 4, Group.IntegrationAndStatistics, "Numerically_integrate_expr_over_parameter_p_from_p1_to_p2", new String[]{"p", "p1", "p2", "expr"}, new int[][]{{1, 2, 3}}),
	
	elemavg("elemavg", "arg2", Group.MeshBased, "Elementwise_average", new String[]{"gporder", "expr"}, BaseDimensions.LENGTH.unitVector(), null),
	elemgpmin("elemgpmin", "arg2", Group.MeshBased, "Elementwise_minimum_over_Gauss_points", new String[]{"gporder", "expr"}, BaseDimensions.LENGTH.unitVector(), null),
	elemgpmax("elemgpmax", "arg2", Group.MeshBased, "Elementwise_maximum_over_Gauss_points", new String[]{"gporder", "expr"}, BaseDimensions.LENGTH.unitVector(), null),
	/**
	 * laginterp uses the explicit-count constructor, so both of its argDims rows stay null.
	 */
	laginterp("laginterp", "arg2", 2, Group.MeshBased, "Elementwise_Lagrange_interpolation", new String[]{"order", "expr"}),

	/**
	 * The three emetric entries share a name and differ by arity (1, 2, 3). Each one lists all of
	 * its arguments in a single identical group.
	 */
	emetric("emetric", "arg1*2-LENGTH*2", 1, Group.MeshBased, "Squared_length_of_the_material_vector_in_the_mesh_elements_metric", new String[]{"exprx"}, new int[][]{{1}}) {
		@Override public boolean isGeometric() {return true;}
	},
	emetric2("emetric", "arg1*2-LENGTH*2", 2, Group.MeshBased, "Squared_length_of_the_material_2-vector_in_the_mesh_elements_metric", new String[]{"exprx", "expry"}, new int[][]{{1, 2}}) {
		@Override public boolean isGeometric() {return true;}
	},
	emetric3("emetric", "arg1*2-LENGTH*2", 3, Group.MeshBased, "Squared_length_of_the_material_3-vector_in_the_mesh_elements_metric", new String[]{"exprx", "expry", "exprz"}, new int[][]{{1, 2, 3}}) {
		@Override public boolean isGeometric() {return true;}
	},
	/**
	 * The particle and ray tracing entries take one argument and keep the default predicates.
	 */
	bndenv("bndenv", "arg1", 1, Group.ParticleRayTracing, "Evaluate_at_the_coordinates_of_a_particle_at_a_boundary", new String[]{"expr"}),
	env("env", "arg1", 1, Group.ParticleRayTracing, "Evaluate_at_the_coordinates_of_a_particle_in_a_domain", new String[]{"expr"}),
	noenv("noenv", "arg1", 1, Group.ParticleRayTracing, "Evaluate_subexpression_of_the_argument_to_env_or_bndenv_outside_the_env_context", new String[]{"expr"}),
	
	centroid("centroid", "arg1", 1, Group.MeshBased, "Evaluate_in_the_centroid_of_the_mesh_element_to_which_the_point_belongs", new String[]{"expr"}),
	/**
	 * circumcenter overrides isGeometric() to return true, but centroid above does not.
	 */
	circumcenter("circumcenter", "arg1", 1, Group.MeshBased, "Evaluate_in_the_circumcenter_of_the_mesh_element_to_which_the_point_belongs", new String[]{"expr"}) {
		@Override public boolean isGeometric() {return true;}
	},
	
	/**
	 * atlocal1, atlocal2 and atlocal3 are registered as ("atlocal", 2), ("atlocal", 3) and
	 * ("atlocal", 4). Each local coordinate slot is a zero vector and expr is null.
	 */
	atlocal1("atlocal", "arg2", Group.MeshBased, "Evaluate_at_local_coordinates", new String[]{"xi1", "expr"}, new int[BaseDimensions.dimensionCount], null),
	atlocal2("atlocal", "arg3", Group.MeshBased, "Evaluate_at_local_coordinates", new String[]{"xi1", "xi2", "expr"}, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount], null),
	atlocal3("atlocal", "arg4", Group.MeshBased, "Evaluate_at_local_coordinates", new String[]{"xi1", "xi2", "xi3", "expr"}, new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount], new int[BaseDimensions.dimensionCount], null),
	gpeval2("gpeval", "arg2", Group.MeshBased, "Gauss_point_evaluation", new String[]{"gporder", "expr"}, new int[BaseDimensions.dimensionCount], null),
	/**
	 * The extra exorder slot makes gpeval3 a three-argument entry, separate from gpeval2.
	 */
	gpeval3("gpeval", "arg2", Group.MeshBased, "Gauss_point_evaluation", new String[]{"gporder", "expr", "exorder"}, new int[BaseDimensions.dimensionCount], null, new int[BaseDimensions.dimensionCount]),
	patcheval("patcheval", "arg1", Group.Other, "Patch_evaluation_on_domains", new String[]{"expr", "exorder"}, null, new int[BaseDimensions.dimensionCount]),
	
	/**
	 * subst and substval are by-name-only. substval has null argNames, but the byName branch never
	 * reads them.
	 */
	subst("subst", "arg1", 0, Group.Other, "Substitute_variables_in_an_expression", new String[]{"expr", "expr1_orig", "expr1_subst"}) {
		@Override public boolean isByNameOnly() {return true;}
	},
	substval("substval", "arg1", 0, Group.Other, null, null) {
		@Override public boolean isByNameOnly() {return true;}
	},

	/**
	 * integrate and sum are variadic but not by-name-only, so each is registered under its four
	 * argNames as arity 4.
	 */
	integrate("integrate", "arg1+arg2", 0, Group.IntegrationAndStatistics, "Integral_of_a_general_expression_over_an_interval", new String[]{"expr", "var", "lower", "upper"}),
	sum("sum", "arg1", 0, Group.IntegrationAndStatistics, "Sum_of_a_general_expression_for_all_indices_from_lower_to_upper", new String[]{"expr", "var", "lower", "upper"}),
	/**
	 * stddev is reached only through fromName.
	 */
	stddev("stddev", "arg1", 0, Group.IntegrationAndStatistics, "Standard_deviation_of_op_expr", new String[]{"op", "expr"}) {
		@Override public boolean isByNameOnly() {return true;}
	},
	
    /**
     * var and novar are by-name-only with nArgs 0. The three names listed are only argNames; their
     * length plays no part in the lookup.
     */
    var("var", "arg1", 0, Group.Other, "Variation_operator", new String[]{"expr", "fieldname1", "fieldname2"}) {
        @Override public boolean isByNameOnly() {return true;}
    },
    novar("novar", "arg1", 0, Group.Other, "Remove_variations_with_respect_to_specified_fields", new String[]{"expr", "fieldname1", "fieldname2"}) {
        @Override public boolean isByNameOnly() {return true;}
    },

	/**
	 * data1 and data2 have null description and argNames, which is harmless here because nArgs is
	 * 1.
	 */
	data1("data1", "arg1", 1, Group.Other, null, null),
	data2("data2", "arg1", 1, Group.Other, null, null),

	/**
	 * This uses the one-count constructor, so nArgs is 1. The single argument name is the FlLocale
	 * string for "Error_message" wrapped in single quotes.
	 */
	error("error", Group.Other, "Produce_an_error_message", "'"+FlLocale.getString("Error_message")+"'");
	
	/** Groups a function can belong to.
	 *  @see BuiltInFunctions#getGroup(boolean) */
	public static interface FunctionGroup {
		/** Returns the parent group, or null if this is a top-level group or if the parent is skipped. */
		FunctionGroup parent(boolean omitDefinitions);
		/** Full group path, starting with a top-level group. */
		String[] group(boolean forUseInExpressionBuilder, boolean omitDefinitions);
		/**
		 * name() is the enum constant name for Group, supplied by Enum.
		 */
		String name();
		/** Description key.
		 *  If the parameter is true, then the description is
		 *  used in the expression builder, e.g., "Global_definitions". */
		String desc(boolean forUseInExpressionBuilder);
		/**
		 * True when entries in this group count toward parameter expressions. The value comes from
		 * the includeForParam flag given at construction.
		 */
		boolean includeInParamExpression();
	}
	
	/** The groups for built-in functions and operators. */
	public static enum Group implements FunctionGroup {
		/**
		 * This is the top-level group for built-ins. Having no parent, its path is {desc(flag)},
		 * which is {"Built_in"}.
		 */
		BuiltIn("Built_in"),
		
		/**
		 * Path building uses each non-top group's own key. TrigonometricFunctions.group(false,
		 * false) therefore yields {"Built_in", "Mathematical_functions", "Trigonometric"}.
		 */
		MathematicalFunctions(BuiltIn, "Mathematical_functions", true),
		TrigonometricFunctions(MathematicalFunctions, "Trigonometric", true),
		HyperbolicFunctions(MathematicalFunctions, "Hyperbolic", true),
		SpecialFunctions(MathematicalFunctions, "Special", true),
		DiscreteFunctions(MathematicalFunctions, "Discrete", true),
		BasicFunctions(MathematicalFunctions, "Basic", true),

		/**
		 * ParamOperator and Operators share the key "Operators" and differ only in
		 * includeForParam: true here, false for Operators.
		 */
		ParamOperator(BuiltIn, "Operators", true),

		/**
		 * Operators is the parent of every operator category below, and all of them pass false for
		 * includeForParam.
		 */
		Operators(BuiltIn, "Operators", false),
		
		BooleanAndConditional(Operators, "Boolean_and_conditional", false),
		Differentiation(Operators, "Differentiation", false),
		ScopedEvaluation(Operators, "Geometric_entity_based", false),
		IntegrationAndStatistics(Operators, "Integration_and_statistics", false),
		Linearization(Operators, "Linearization", false),
		MeshBased(Operators, "Mesh_based", false),
		ParticleRayTracing(Operators, "Particle_or_ray_tracing", false),
		PositionBased(Operators, "Position_based", false),
		Sensitivity(Operators, "Sensitivity", false),
		SolutionBased(Operators, "Solution_based", false),
		
		Other(Operators, "Other", false),

		// Definition groups
		Definitions("Definitions") {
			// When Definitions heads the path in an expression builder request, it shows
			// "Global_definitions". Otherwise it uses its plain key, "Definitions".
			@Override public String desc(boolean forUseInExpressionBuilder) {
				return forUseInExpressionBuilder ? "Global_definitions" : super.desc(forUseInExpressionBuilder);
			}
		},
		/**
		 * This override matters only when Functions is itself at the top of the path.
		 * Functions.group(true, true) gives {"Global_functions"}, while group(true, false) gives
		 * {"Global_definitions", "Functions"}.
		 */
		Functions(Definitions, "Functions", true) {
			@Override public String desc(boolean forUseInExpressionBuilder) {
				return forUseInExpressionBuilder ? "Global_functions" : super.desc(forUseInExpressionBuilder);
			}
		},
		MaterialFunctions(Definitions, "Material_functions", true) {
			@Override public String desc(boolean forUseInExpressionBuilder) {
				return forUseInExpressionBuilder ? "Global_material_functions" : super.desc(forUseInExpressionBuilder);
			}
		},
		/**
		 * ComponentCouplings and InternalFunctions have no desc override. With omitDefinitions
		 * true, their path is just their own key.
		 */
		ComponentCouplings(Definitions, "Nonlocal_couplings", false),
		InternalFunctions(Definitions, "#Internal functions", false),

		/**
		 * This override returns "Global_definitions" whatever the flag. It is used when
		 * omitDefinitions drops the Definitions parent.
		 */
		ReducedOrderModels(Definitions, "Reduced_order_models", true) {
			@Override public String desc(boolean forUseInExpressionBuilder) {
				return "Global_definitions";
			}
		},
		/**
		 * RomOperators.group(true, true) gives {"Global_definitions", "Operators"}, because its
		 * parent's parent is skipped and its parent's desc is then used.
		 */
		RomOperators(ReducedOrderModels, "Operators", true),

		/**
		 * Hidden has no parent and so forms its own top-level path, {"#Hidden"}.
		 */
		Hidden("#Hidden");

		/**
		 * parent is null only for the groups built with the one-argument constructor: BuiltIn,
		 * Definitions and Hidden.
		 */
		private final Group parent;
		private final String group;
		/**
		 * This is reported as-is by includeInParamExpression().
		 */
		private final boolean includeForParam;

        /**
         * Top-level groups get a null parent and includeForParam set to true.
         */
        Group(String group) {this(null, group, true);}
		
		Group(Group parent, String group, boolean includeForParam) {
			this.parent = parent; this.group = group; this.includeForParam = includeForParam;
		}

		@Override 
		public boolean includeInParamExpression() {return includeForParam;}

		@Override 
		public FunctionGroup parent(boolean omitDefinitions) {
			// Skipping Definitions makes each direct child of Definitions act as a top-level
			// group. Deeper descendants are not affected.
			if (omitDefinitions && parent == Group.Definitions) return null;
			return parent;
		}
		@Override 
		public String[] group(boolean forUseInExpressionBuilder, boolean omitDefinitions) {
			// Each call recurses up through parent(omitDefinitions), so the path always starts at
			// the first group whose parent is null or skipped.
			final FunctionGroup parent = parent(omitDefinitions);
			// A non-top group contributes its raw key, while the top group contributes desc(...).
			// Only the top group's desc override can change the output.
			return parent != null ? ArrayUtil.concat(parent.group(forUseInExpressionBuilder, omitDefinitions), new String[] {group}) :
				new String[] {desc(forUseInExpressionBuilder)};
		}
		@Override 
		public String desc(boolean forUseInExpressionBuilder) {
			// The default desc ignores the flag and returns the constructor key. Definitions,
			// Functions, MaterialFunctions and ReducedOrderModels override it.
			return group;
		}
	}

    /**
     * funName is not unique. Overloads such as "range" or "timeint" share it, so getFunNames can
     * repeat a name.
     */
    public final String funName;
    /**
     * nArgs is 0 for variadic entries, and also for the trigonometric functions built with an
     * empty argUnits array.
     */
    public final int nArgs;
    /**
     * The power-expression string is stored verbatim and may be null. The count-plus-names
     * constructors default it to "1".
     */
    public final String powerExpr;
    /**
     * argDims is null for entries built through the argUnits constructor. Individual rows may also
     * be null when an entry passed null or used the explicit-count path.
     */
    public final int[][] argDims;
    /**
     * argUnits holds one slot per argument. It is null-filled unless the argUnits constructor
     * supplied the array.
     */
    public final String[] argUnits;
    public final int[][] identical; // groups of 1-based argument indices
    public final Group group;
    /**
     * alternativeGroup is null for most entries. When it is set, getGroup(false) prefers it over
     * group.
     */
    public final Group alternativeGroup;
    public final String description;
	/**
	 * argNames may be null (realdot3, substval, data1). Non-by-name entries with nArgs 0 must
	 * supply it, because the static block reads its length.
	 */
	public final String[] argNames;
	
	/**
	 * This form is for single-argument entries, such as error, and fixes nArgs at 1.
	 */
	BuiltInFunctions(String funName, Group group, String description, String... argNames) {
		this(funName, 1, group, description, argNames);
	}
	/**
	 * This goes to the identical-varargs constructor with powerExpr "1" and no identical groups.
	 * After that, argDims has nArgs null rows that the loop below replaces.
	 */
	BuiltInFunctions(String funName, int nArgs, Group group, String description, String... argNames) {
		this(funName, "1", nArgs, group, description, argNames);
		// The loop must follow the delegation, because argDims is created by the constructor this
		// one delegates to. For binomial it fills two zero vectors.
		for (int i=0; i<nArgs; i++)
			argDims[i] = new int[BaseDimensions.dimensionCount];
	}
	
	/**
	 * nArgs equals the number of dimension vectors, so {zero, null} gives 2. A null vector means
	 * that argument has no dimension vector at all.
	 */
	BuiltInFunctions(String funName, String powerExpr, Group group, String description, String[] argNames, int[]... argDims) {
		this(funName, powerExpr, argDims.length, group, null, description, argNames, argDims, new String[argDims.length], null);
	}
    /**
     * nArgs equals argUnits.length and argDims is null. Passing new String[0], as the
     * trigonometric entries do, gives nArgs 0.
     */
    BuiltInFunctions(String funName, String powerExpr, Group group, String description, String[] argNames, String... argUnits) {
        this(funName, powerExpr, argUnits.length, group, null, description, argNames, null, argUnits, null);
    }
	
	/**
	 * This form has no alternative group and forwards the given identical varargs, which are an
	 * empty array when none are written.
	 */
	BuiltInFunctions(String funName, String powerExpr, int nArgs, Group group, String description, String[] argNames, int[]... identical) {
		this(funName, powerExpr, nArgs, group, null, description, argNames, identical);
	}
	/**
	 * It allocates nArgs null argDims rows and nArgs null unit slots before reaching the full
	 * constructor.
	 */
	BuiltInFunctions(String funName, String powerExpr, int nArgs, Group group, Group alternativeGroup, String description, String[] argNames, int[]... identical) {
		this(funName, powerExpr, nArgs, group, alternativeGroup, description, argNames, new int[nArgs][], new String[nArgs], identical);
	}
	
	/**
	 * Every constructor path ends here. This constructor replaces a null identical with an empty
	 * array and stores argDims, argUnits and argNames as given.
	 */
	BuiltInFunctions(String funName, String powerExpr, int nArgs, Group group, Group alternativeGroup, String description, String[] argNames, int[][] argDims, String[] argUnits, int[][] identical) {
        this.funName = funName;
        this.nArgs = nArgs;
        this.powerExpr = powerExpr;
        this.argDims = argDims;
        this.argUnits = argUnits;
        // Normalising to an empty array means every constant's identical field is non-null.
        this.identical = identical != null ? identical : new int[0][];
        this.group = group;
        this.alternativeGroup = alternativeGroup;
        this.description = description;
		this.argNames = argNames;
	}

    /**
     * takesAngle() is overridden to true only by the trigonometric entries above, both direct and
     * inverse, including atan2.
     */
    public boolean takesAngle() {return false;}
    /**
     * hasVariableArgs() is final, so overrides cannot change it. It is true for nif, integrate,
     * the with* operators and also sin through csc.
     */
    public final boolean hasVariableArgs() {return nArgs==0;}
    /**
     * When this returns true, the static block puts the entry in the name-only map instead of the
     * arity map.
     */
    public boolean isByNameOnly() {return false;}
    /**
     * With noAlt false this returns alternativeGroup, or group when there is none, as for most functions.
     */
    public Group getGroup(boolean noAlt) {return noAlt || alternativeGroup == null ? group : alternativeGroup;}
    /**
     * usesDerivative() is overridden to true by realdot2, realdot3, d, pd and dtang.
     */
    public boolean usesDerivative() {return false;}
	public String getDescription() {return description;}

	/** Returns the scope level of the result if this operator is applied at the given scope level and
	 *  has the given relative location operator. */
	public int scopeLevel(int lev, int relOp) {return lev;}
	
    /**
     * isGeometric() is true for the ball, cube, circle, disk and sphere entries, dflux, uflux, the
     * emetric entries and circumcenter.
     */
    public boolean isGeometric() {return false;}

    /**
     * The result follows declaration order, has one entry per constant and keeps duplicate names
     * such as "up" or "range".
     */
    public static String[] getFunNames() {
        List<String> l = new ArrayList<String>(BuiltInFunctions.values().length);
        for (BuiltInFunctions fun : BuiltInFunctions.values())
            l.add(fun.funName);
        return l.toArray(new String[l.size()]);
    }

	/**
	 * This map holds every entry that is not by-name-only. It is written once by the static block
	 * and wrapped read-only.
	 */
	private static Map<Pair2<String, Integer>, BuiltInFunctions> byNameAndArity;
	/**
	 * This map holds only the by-name-only entries, each keyed by funName alone.
	 */
	private static Map<String, BuiltInFunctions> byName;
	static {
		// The maps are filled as locals and published only after the loop, so the static fields
		// never expose a partly built or modifiable map. Enum constants are created before this
		// block runs.
		Map<Pair2<String, Integer>, BuiltInFunctions> byNameAndArity = new HashMap<Pair2<String, Integer>, BuiltInFunctions>();
		Map<String, BuiltInFunctions> byName = new HashMap<String, BuiltInFunctions>();
		for (BuiltInFunctions fn : values()) {
			// By-name-only entries are left out of the arity map, so name-plus-count lookups
			// cannot reach random, nif, subst, stddev, var and the rest.
			if (fn.isByNameOnly()) {
				byName.put(fn.funName, fn);
			} else {
				// For variadic entries the registered arity is the number of argNames. withsol
				// gives 2, integrate gives 4 and sin gives 1. If two constants produced the same
				// key, HashMap.put would keep the later one.
				final int i = fn.hasVariableArgs() ? fn.argNames.length : fn.nArgs;
	        	byNameAndArity.put(Pair2.of(fn.funName, Integer.valueOf(i)), fn);
			}
        }
        // Unmodifiable wrappers make any put on the public lookups throw
        // UnsupportedOperationException.
        BuiltInFunctions.byNameAndArity = Collections.unmodifiableMap(byNameAndArity);
        BuiltInFunctions.byName = Collections.unmodifiableMap(byName);
	}
	/**
	 * The key is built the same way the static block builds it. fromNameAndArgs("range", 3)
	 * returns range3, fromNameAndArgs("random", 1) returns null, and an unknown name also returns
	 * null.
	 */
	public static BuiltInFunctions fromNameAndArgs(String funName, int nArgs) {return byNameAndArity.get(Pair2.of(funName, Integer.valueOf(nArgs)));}
	/**
	 * fromName finds only by-name-only entries. fromName("sin") returns null even though sin
	 * exists.
	 */
	public static BuiltInFunctions fromName(String funName) {return byName.get(funName);}
	
}
