/*
 * Checks the symbolic expression converter: simplifying, substituting, differentiating, solving
 * for a named variable and keeping exact values.
 */
package com.zentaria.util.classes.symbolic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExpressionConverterTest {

	@Test
	void simplifiesSubstitutesAndDifferentiates() {
		ExpressionConverter ec = new ExpressionConverter();
		// Like terms are gathered and the constant comes first: x+x+2*3 gives 6+2*x.
		assertEquals("6+2*x", ec.format("x+x+2*3"));
		assertEquals("3*xᵀ", ec.format("2*xᵀ+xᵀ"));
		// The substitution a → b^2 is applied before simplifying, which gives b^2+b.
		assertEquals("b^2+b", ec.format("a+b", new String[] {"a"}, new String[] {"b^2"}, false));
		// The second argument names the variable to differentiate by, and the product rule gives
		// 2x·sin(x) + x²·cos(x).
		assertEquals("2*x*sin(x)+x^2*cos(x)", ec.format("x^2*sin(x)", "x"));
		assertEquals("1+3*x^2", ec.formatDerivative("d(x^3,x)+1"));
		assertEquals("1+3*x^2", ec.format("d(x^3,x)+1", false, false, true));
		// Solving 2x + y + 3 = 0 for x gives x = −(y+3)/2, printed as -0.5*(3+y).
		assertEquals("-0.5*(3+y)", ec.formatWithName("2*x+y+3", "x"));
	}

	/** The cached asin rule must not keep the first call's argument. */
	@Test
	void ruleWithNestedArgumentIsReusable() {
		ExpressionConverter ec = new ExpressionConverter();
		// The second call with a different argument must give b in its result, not the a from the
		// first call.
		assertEquals("1/sqrt(1-a^2)", ec.format("asin(a)", "a"));
		assertEquals("1/sqrt(1-b^2)", ec.format("asin(b)", "b"));
	}

	@Test
	void powerOfAFractionStaysExact() {
		// (1/3)^3 stays the fraction 1/27 instead of becoming a decimal.
		assertEquals("1/27", new ExpressionConverter().format("(1/3)^3"));
	}

	@Test
	void roundKeepsALargeValue() {
		// Rounding to 10 decimals must keep all the integer digits of a value above the int range.
		assertEquals("1.2345678901123E10", new ExpressionConverter().format("round(12345678901.123,10)"));
	}

	@Test
	void solvingForAnAbsentVariableGivesNothing() {
		// When x is absent, the solve returns empty text rather than an error.
		assertEquals("", new ExpressionConverter().formatWithName("y", "x"));
	}
}
