/*
 * Checks Complex arithmetic and named functions against hand-worked values, each within 1e-12.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.exceptions.FlException;

import org.junit.jupiter.api.Test;

class ComplexTest {

	private static void assertNear(double re, double im, Complex z) {
		assertEquals(re, z.getReal(), 1e-12, z.toString());
		assertEquals(im, z.getImag(), 1e-12, z.toString());
	}

	@Test
	void arithmeticPowExpLogSqrt() {
		Complex a = new Complex(1, 2), b = new Complex(3, 4);
		// (1+2i)(3+4i) = 3+10i-8 = -5+10i. The quotient is (1+2i)(3-4i)/25 = (11+2i)/25 =
		// 0.44+0.08i.
		assertNear(-5, 10, a.multiply(b));
		assertNear(0.44, 0.08, a.divide(b));
		assertNear(-3, 4, a.pow(new Complex(2)));
		assertNear(0, Math.PI, new Complex(-1).log());
		assertNear(-1, 0, new Complex(0, Math.PI).exp());
		assertNear(0, 2, new Complex(-4).sqrt());
		// The principal cube root of -8 is 2·e^(iπ/3) = 1+√3i, not the real root -2.
		assertNear(1, Math.sqrt(3), new Complex(-8).pow(new Complex(1.0 / 3)));
	}

	@Test
	void applyFunctionByName() {
		// -1 mod 3 is expected to be 2, taking the divisor's sign rather than -1.
		assertNear(2, 0, Complex.applyFunction("mod", new Complex(-1), new Complex(3)));
		assertNear(3.14, 0, Complex.applyFunction("round", new Complex(3.14159), new Complex(2)));
		assertNear(7, 0, Complex.applyFunction("if", new Complex(1), new Complex(7), new Complex(8)));
		assertNear(Math.cosh(1), 0, Complex.applyFunction("cos", new Complex(0, 1)));
		// cos(i) equals the real value cosh 1, while acos of i must be refused with an
		// FlException.
		assertThrows(FlException.class, () -> Complex.applyFunction("acos", new Complex(0, 1)));
	}
}
