/*
 * Checks the number formatting helpers: notations, complex and LaTeX forms, duration splitting,
 * column tables and the expansion of parameter sweeps into points.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlNumberUtil.Notation;

import org.junit.jupiter.api.Test;

class NumberFormattingTest {

	@Test
	void flNumberUtilFormats() {
		assertEquals("1.23E5", FlNumberUtil.formatNotation(123456, 3, Notation.auto));
		// Engineering notation keeps the exponent a multiple of 3, so 1.23e-5 becomes 12.3E-6.
		assertEquals("12.3E-6", FlNumberUtil.formatNotation(1.23e-5, 3, Notation.engineering));
		// Rounding 9.996 to 3 significant digits carries into a new digit, giving 10.0.
		assertEquals("10.0", FlNumberUtil.formatNotation(9.996, 3, Notation.decimal));
		assertEquals("1-2*i", FlNumberUtil.formatComplex(1, -2, "*i", false, false, 3, true));
		assertEquals("1.20 \\cdot 10^{5}", FlNumberUtil.formatLatex(1.2e5, 3, Notation.scientific,
				FlNumberUtil.ExpFormat.superscript, true, FlNumberUtil.SymbolFormat.LaTeXMath));
		// 3725000 ms is 3725 s, split as 3600 + 120 + 5 into 1 h, 2 min and 5 s.
		assertEquals("1 h 2 min 5 s", FlNumberUtil.formatDuration(3725000, "h:min:s", null));
	}

	@Test
	void engineeringLatexKeepsIntegerMantissaZeros() {
		// The zeros of the integer mantissa 100 stay even with only 3 significant digits.
		assertEquals("100E3", FlNumberUtil.formatLatex(1e5, 3, Notation.engineering,
				FlNumberUtil.ExpFormat.E, false, FlNumberUtil.SymbolFormat.LaTeX));
	}

	@Test
	void tablesAreFormattedInColumns() {
		String n = System.lineSeparator();
		assertEquals("         t  temperature" + n + "      1.00       0.0123" + n + "      2.00             " + n,
				TableUtils.formatTable(new double[][] {{1, 2}, {0.012345}}, false, new String[] {"t", "temperature"}));
		String solver = SolverTable.format(new String[][] {{"1", "2"}, {"a"}, {"m1", "m2"}});
		assertTrue(solver.endsWith(n + "       1              a                m1" + n + "       2                               m2" + n), solver);
	}

	@Test
	void paramSweepExpandsPoints() {
		double[][] values = {{1, 2}, {3, 4, 5}};
		// All mode takes every combination with the last parameter varying fastest: 2 x 3 = 6
		// points of 2 values.
		assertArrayEquals(new double[] {1, 3, 1, 4, 1, 5, 2, 3, 2, 4, 2, 5},
				ParamSweep.expandSweepValues(values, 2, ParamSweep.sweepLength(values, "all", true)));
		// Sparse mode throws for lists of lengths 2 and 3, and a repeated name throws as well.
		assertThrows(FlException.class, () -> ParamSweep.sweepLength(values, "sparse", true));
		assertThrows(FlException.class, () -> ParamSweep.checkDuplicateNames(new String[] {"b", "a", "b"}));
	}
}
