/*
 * Checks how plain equation text is turned into LaTeX, including operators, brackets, powers and
 * derivatives written as d(expression, variable).
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EquationDisplayUtilTest {

	@Test
	void toLatexRendersOperatorsAndDerivatives() {
		// The "*" between factors disappears, the exponent is braced, and d(u,x) becomes a
		// partial-derivative fraction nested inside the division by c.
		assertEquals("ab^{2} = \\frac{\\frac{\\partial u}{ \\partial x}}{c}", EquationDisplayUtil.toLatex("a*b^2 = d(u,x)/c"));
		assertEquals("\\left(a + b\\right)c \\leq 1", EquationDisplayUtil.toLatex("(a+b)*c <= 1"));
	}

	@Test
	void toLatexKeepsBracketsAndNestedDerivatives() {
		assertEquals("a - \\left(b + c\\right)^{2}", EquationDisplayUtil.toLatex("a-(b+c)^2"));
		// An inner d(u,x) becomes the numerator of the outer derivative with respect to y, while a
		// lone d that is not called stays a plain symbol.
		assertEquals("\\frac{\\partial \\frac{\\partial u}{ \\partial x}}{ \\partial y} + d", EquationDisplayUtil.toLatex("d(d(u,x),y)+d"));
	}
}
