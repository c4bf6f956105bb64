/*
 * Checks unit simplification and conversion against a proxy converter that knows only m, cm, mm
 * and s and records, for each unit asked for, a variable si_<unit> holding its SI factor.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.classes.Pair2;
import com.zentaria.util.interfaces.IUnitConverter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class UnitUtilTest {

	private static final int[] L = {1, 0, 0, 0, 0, 0, 0}, T = {0, 0, 1, 0, 0, 0, 0};
	private static final Map<String, int[]> DIMS = Map.of("m", L, "cm", L, "mm", L, "s", T);
	private static final Map<String, String> SI = Map.of("m", "1", "cm", "0.01", "mm", "0.001", "s", "1");

	/** The caller's converter: knows m, cm, mm and s; the SI factor of unit u is the variable si_u. */
	private static IUnitConverter converter() {
		Map<String, String> factors = new LinkedHashMap<>();
		return (IUnitConverter) Proxy.newProxyInstance(IUnitConverter.class.getClassLoader(), new Class<?>[] {IUnitConverter.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "deduceDim": return new IUnitConverter.DimensionUnitPair(DIMS.get(a[2]).clone(), (String) a[2]);
			// Strips a leading 1[ and a trailing ] so a bracketed unit finds the same dimension as
			// the bare name.
			case "getDimension": return DIMS.get(((String) a[0]).replaceAll("^1\\[|\\]$", ""));
			case "isConsistent": return Arrays.equals((int[]) a[0], (int[]) a[1]);
			// Each unit asked for adds its si_ variable to the map that getConversionFactors
			// returns.
			case "addOrGetFactor": factors.put("si_" + a[0], SI.get(a[0])); return new String[] {"si_" + a[0], null};
			case "getConversionFactors": return factors;
			case "getBaseDimPowers": case "prepareForInterpretUnit": return null;
			case "handlesSeveralSystems": return false;
			default: throw new UnsupportedOperationException(m.getName());
			}
		});
	}

	@Test
	void simplifiesNormalisesConvertsAndCancelsUnits() {
		assertArrayEquals(new String[] {"m", "s^2"}, UnitUtil.simplifyUnits(new String[] {"m*m/m", "s*s"}));
		assertEquals("m^2*s^-1", UnitUtil.normalizeUnits("m*m/s"));
		// Unevaluated, 2[cm/s] stays 2*si_cm/si_s; with true the factors are filled in, 2*0.01/1 =
		// 0.02.
		assertEquals("2*si_cm/si_s", UnitUtil.convertUnit("2[cm/s]", converter()));
		assertEquals("0.02", UnitUtil.convertUnit("2[cm/s]", converter(), true));
		// cm*s/m cancels the two lengths, leaving s with factor 0.01 from cm/m.
		assertEquals(Pair2.of("s", 0.01), UnitUtil.getUnitFactor("cm*s/m", converter()));
	}

	@Test
	void cancelsOneLengthAgainstTwoOthers() {
		// One cm cancels against mm, leaving cm*m with factor 0.01/0.001 = 10.
		assertEquals(Pair2.of("cm*m", 10.0), UnitUtil.getUnitFactor("cm^2*m/mm", converter()));
	}
}
