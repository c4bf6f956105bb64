/*
 * Checks unit analysis on parsed expressions, using a unit converter built as a dynamic proxy
 * instead of a real unit system. The tests derive dimension vectors from bracketed units, reject
 * sums whose dimensions differ and rewrite units into SI factor names. They also attach the
 * converter's input unit to a bare variable.
 */
package com.zentaria.util.classes.exprparser;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class UnitAnalysisTest {

	/**
	 * Seven-slot dimension exponent vectors, with M having 1 in slot 0 and S having 1 in slot 2,
	 * which is what deduceDim returns.
	 */
	private static final int[] M = {1, 0, 0, 0, 0, 0, 0}, S = {0, 0, 1, 0, 0, 0, 0};

	/** Knows the units m and s; the input unit is m; SI factors are named si_<unit>. */
	private static IUnitConverter converter() {
		// Only the methods named in the switch are answered, and any other call throws
		// UnsupportedOperationException, so an unexpected use of the converter fails the test.
		return (IUnitConverter) Proxy.newProxyInstance(IUnitConverter.class.getClassLoader(), new Class<?>[] {IUnitConverter.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "deduceDim":
				// The third argument carries the unit name, and any unit other than m or s is
				// rejected as unknown.
				int[] dims = "m".equals(a[2]) ? M : "s".equals(a[2]) ? S : null;
				if (dims == null)
					throw new FlException("Unknown_unit");
				return new IUnitConverter.DimensionUnitPair(dims.clone(), (String) a[2]);
			case "isConsistent": return Arrays.equals((int[]) a[0], (int[]) a[1]);
			case "getBaseDimPowers": return null;
			case "addOrGetFactor": return new String[] {"si_" + a[0], null};
			case "handlesSeveralSystems": return false;
			case "getInputUnit": return Optional.of("m");
			case "getInputUnitDimensions": return new IUnitConverter.Dimension(M);
			default: throw new UnsupportedOperationException(m.getName());
			}
		});
	}

	@Test
	void analysesUnitsThroughCallersConverter() {
		IUnitConverter conv = converter();
		ExprNode2 accel = ExpressionUtil.parseExpression("2[m/s^2]", true);
		// m/s^2 adds M and −2·S, which gives {1,0,-2,0,0,0,0}.
		assertArrayEquals(new int[] {1, 0, -2, 0, 0, 0, 0}, accel.parseUnits(new FlStringList(), conv, 0, false));
		assertEquals("{m=1, s=-2}", ExpressionUtil.parseExpression("m/s^2", false).getUnitExponents().toString());
		// The left side of the comparison, 1[m]+x, takes the dimensions of m.
		assertArrayEquals(M, ExpressionUtil.parseExpression("1[m]+x > 2[m]", true).getChildNode(0).getChildNode(0).parseUnits(new FlStringList(), conv, 0, false));
		// Adding m to s gives vectors that isConsistent finds unequal, so a UnitException is
		// expected.
		assertThrows(UnitException.class, () -> ExpressionUtil.parseExpression("1[m]+1[s]", true).parseUnits(new FlStringList(), conv, 0, false));
		assertEquals(new IUnitConverter.Dimension(new int[] {2}), ExpressionUtil.parseExpression("(2[m]+x)^2", true).getChildNode(0).getDimensions(conv));

		accel.checkUnits(0, conv, false);
		// checkUnits replaces each unit with the factor name from addOrGetFactor, so m/s^2 becomes
		// si_m/si_s^2 inside the tree.
		assertEquals("2*(si_m/si_s^2)", accel.toString());
	}

	@Test
	void inputUnitIsAttachedAsValueWithUnit() {
		IUnitConverter conv = converter();
		ExprNode2 tree = ExpressionUtil.parseExpression("x", true);
		// scaleChildrenToInput wraps the bare x with the input unit m, and the prefix text shows
		// it as a (UNIT) node.
		tree.scaleChildrenToInput(conv);
		assertEquals(new IUnitConverter.Dimension(M), tree.getChildNode(0).getDimensions(conv));
		StringBuilder sb = new StringBuilder();
		tree.appendPrefix(sb);
		assertEquals("(UNIT) x m", sb.toString());
	}
}
