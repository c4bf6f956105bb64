/*
 * Stores a value as a numerator/denominator pair of doubles tagged INTEGER, RATIONAL or DOUBLE.
 * Constructors normalize the pair: the sign moves to the numerator, a zero denominator or
 * non-integral part collapses to a DOUBLE quotient, and rationals are reduced, becoming INTEGER at
 * denominator 1. Add, subtract, multiply, divide, negate and copy all go through the
 * (double,double) constructor, so every result is renormalized, and comparisons cross-multiply.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.exceptions.FlNumberException;

public class Number {
	private static enum Type {DOUBLE, RATIONAL, INTEGER}
	private Type kind;
	/**
	 * The denominator is never negative after construction and is 1 for INTEGER and DOUBLE values.
	 */
	private double numerator, denominator;

	public Number() {
		this(0.0);
	}

	/**
	 * For example, 3.0 is INTEGER, 3.5 and 1e16 are DOUBLE, and NaN and infinities also end as
	 * DOUBLE.
	 */
	public Number(double value) {
		if (value == Math.floor(value) && Math.abs(value) < 1e15)
			kind = Type.INTEGER;
		else
			kind = Type.DOUBLE;
		numerator = value;
		denominator = 1;
	}

	/**
	 * For example, (2,-4) flips to -2/4 and reduces to -1/2; (1,0) becomes DOUBLE Infinity and
	 * (0,0) DOUBLE NaN.
	 */
	public Number(int n, int d) {
		kind = Type.RATIONAL;
		numerator = n;
		denominator = d;
		if (denominator == 0) {
			kind = Type.DOUBLE;
			numerator = ((double) n) / d;
			denominator = 1.0;
		} else {
			if (denominator < 0) {
				numerator = -numerator;
				denominator = -denominator;
			}
			reduce();
		}
	}

	Number(double n, double d) {
		kind = Type.RATIONAL;
		numerator = n;
		denominator = d;
		if (denominator == 0) {
			kind = Type.DOUBLE;
			numerator = n / d;
			denominator = 1.0;
		} else if (denominator < 0) {
			numerator = -numerator;
			denominator = -denominator;
		}
		
		// Unlike the int constructor, any non-integral part forces the quotient as a DOUBLE, so
		// (1.5,2) gives DOUBLE 0.75.
		if (numerator != Math.floor(numerator) || denominator != Math.floor(denominator)) {
			numerator /= denominator;
			denominator = 1.0;
			kind = Type.DOUBLE;
		}
		if (kind == Type.RATIONAL)
			reduce();
	}

	/**
	 * Kind is recomputed from the pair, so a DOUBLE holding an integral value comes back INTEGER.
	 */
	public Number copy() {
		return new Number(numerator, denominator);
	}

	Type getKind() {
		return kind;
	}

	int hash() {
		return Double.valueOf(numerator / denominator).hashCode();
	}

	/**
	 * NaN when the sum of the parts is NaN or both parts are infinite; a finite-over-infinite pair
	 * counts as 0, and otherwise the quotient decides.
	 */
	boolean isNaN() {
		if (Double.isNaN(numerator + denominator))
			return true;
		if (Double.isInfinite(numerator))
			return Double.isInfinite(denominator);
		if (Double.isInfinite(denominator))
			return false;
		return Double.isNaN(numerator / denominator);
	}

	void appendTo (StringBuilder bldr) {
		if (Double.isNaN(numerator + denominator)) 
			bldr.append ("NaN");
		else if (Double.isInfinite (numerator)) {
			if (Double.isInfinite (denominator))
				bldr.append ("NaN");
			else if ((denominator >= 0) == (numerator > 0))
				bldr.append ("Inf");
			else bldr.append ("-Inf");
		} else if (Double.isInfinite (denominator))
			bldr.append ('0');
		else if (Math.abs (numerator) == 0)
			bldr.append ('0');
		else { 
			if (numerator < 0)
				bldr.append ('-');
			// For example, 3/7 prints as 3/7, 1/6 as 1/6, -1/4 as -0.25, and 2/9 as a decimal, as
			// splitFraction decides.
			Number[] numbers = splitFraction();
			for (int iComp = 0; iComp < 2; ++iComp) {
				// Integral parts print without a decimal point; values outside int range fail this
				// test and print in double form.
				if (numbers[iComp].numerator == (int) numbers[iComp].numerator)
					bldr.append ((int) numbers[iComp].numerator);
				else
					bldr.append (numbers[iComp].numerator);
				if (iComp == 0) {
					if (numbers[1].numerator == 1)
						break;
					bldr.append ('/');
				}
			}
		}
	}  // End of appendTo

	@Override
	public String toString() {
		StringBuilder bldr = new StringBuilder();
		appendTo (bldr);
		return bldr.toString();
	}

	boolean isLess (Number other) {
		return compareLess (this, other);
	}

	private static boolean compareLess (Number arg1, Number arg2) {
		// Cross-multiplying keeps the order because denominators are non-negative; a NaN part
		// makes this test false.
		if (arg1.numerator * arg2.denominator < arg2.numerator * arg1.denominator)
			return true;
		return false;
	}

	boolean isGreater (Number other) {
		return compareGreater (this, other);
	}

	private static boolean compareGreater (Number arg1, Number arg2) {
		if (arg1.numerator * arg2.denominator > arg2.numerator * arg1.denominator)
			return true;
		return false;
	}

	boolean isNotGreater (Number arg2) {
		return !isGreater (arg2);
	}

	boolean isNotLess (Number arg2) {
		return !isLess (arg2);
	}

	boolean equalsValue (double val) {
		if (numerator == val * denominator)
			return true;
		return false;
	}

	boolean isEqual (Number arg2) {
		return compareEqual (this, arg2);
	}

	private static boolean compareEqual  (Number arg1, Number arg2) {
		if (arg1.numerator * arg2.denominator == arg2.numerator * arg1.denominator)
			return true;
		return false;
	}

	public double toDouble() {
		return numerator / denominator;
	}

	Number power(Number arg2) {
		return powerOf(this, arg2);
	}

	private static Number powerOf(Number arg1, Number arg2) {
		// unifyKinds mutates both operands in place, so power can relabel this and arg2;
		// afterwards the kinds match, and the recursion ends after one step.
		if (arg1.kind != arg2.kind) {
			unifyKinds(arg1, arg2);
			return powerOf(arg1, arg2);
		} else {
			double arg1Value = arg1.toDouble();
			double arg2Value = arg2.toDouble();
			if (arg2Value == 0)
				return new Number(1.0);
			else if (arg2Value == Math.floor(arg2Value) && Math.abs(arg2Value) < 1e9) {
				// h is the index of the highest set bit of p. For p=5 (101): q=a, square to a^2,
				// then square to a^4 and multiply to a^5; p=1 skips the loop.
				int p = (int) Math.abs(arg2Value);
				int h = -1;
				for (int t = p; t != 0; t >>= 1) ++h;
				Number q = arg1;
				Number arg = arg1;
				// Square and multiply over the bits below the highest set bit
				for (int s = (h > 0) ? 1 << (h - 1) : 0; s != 0; s >>= 1) {
					q = multiplyOf(q, q);
					if ((p & s) != 0)
						q = multiplyOf(q, arg);
				}
				// A zero base with a negative exponent divides by zero, giving a DOUBLE infinity
				// rather than an exception.
				if (arg2Value < 0)
					return divideOf(new Number(1.0), q);
				else
					return q;
			} else {
				// For example, (-8)^(1/3) throws, while 8^(1/3) goes through Math.pow.
				if (arg1Value >= 0.0)
					return new Number(Math.pow(arg1Value, arg2Value));
				else
					throw new FlNumberException("Power_of_negative");
			}
		}
	}

	public Number subtract(Number arg2) {
		return subtractOf(this, arg2);
	}

	private static Number subtractOf(Number arg1, Number arg2) {
		return new Number(arg1.numerator * arg2.denominator - arg1.denominator * arg2.numerator, arg1.denominator * arg2.denominator);
	}

	public Number add(Number arg2) {
		return addOf(this, arg2);
	}

	private static Number addOf(Number arg1, Number arg2) {
		return new Number(arg1.numerator * arg2.denominator + arg1.denominator * arg2.numerator, arg1.denominator * arg2.denominator);
	}

	public Number negate() {
		return new Number(-numerator, denominator);
	}

	public Number multiply(Number arg2) {
		return multiplyOf(this, arg2);
	}

	private static Number multiplyOf(Number arg1, Number arg2) {
		return new Number(arg1.numerator * arg2.numerator, arg1.denominator * arg2.denominator);
	}

	public Number divide(Number arg2) {
		return divideOf(this, arg2);
	}

	private static Number divideOf(Number arg1, Number arg2) {
		// Dividing by zero yields a zero denominator, which the constructor turns into a DOUBLE
		// infinity or NaN.
		return new Number(arg1.numerator * arg2.denominator, arg1.denominator * arg2.numerator);
	}

	/**
	 * Gives {|numerator|, denominator} for denominators 3 or 7, and for 1/d with d below 1000
	 * having a factor other than 2 or 5; otherwise gives {|value|, 1}, so 1/8 gives {0.125, 1}.
	 */
	public Number[] splitFraction() {
		if (kind == Type.RATIONAL) {
			if (denominator == 3 || denominator == 7)
				return new Number[] {new Number(Math.abs(numerator)), new Number(denominator)};
			else if (Math.abs(numerator) == 1 && denominator < 1000) {
				int r = (int) denominator;
				while (r % 2 == 0) r /= 2;
				while (r % 5 == 0) r /= 5;
				if (r > 1)
					return new Number[] {new Number(Math.abs(numerator)), new Number(denominator)};
			}
			return new Number[] {new Number(Math.abs(numerator) / denominator), new Number(1.0)};
		} else
			return new Number[] {new Number(Math.abs(numerator)), new Number(1.0)};
	}

	/**
	 * Mutates both arguments: DOUBLE wins and turns a RATIONAL into its quotient; otherwise
	 * RATIONAL wins by relabeling an INTEGER; equal kinds are left untouched.
	 */
	static void unifyKinds(Number x, Number y) {
		if (x.kind == Type.DOUBLE) {
			if (y.kind == Type.RATIONAL) {
				y.numerator /= y.denominator;
				y.denominator = 1.0;
			}
			y.kind = Type.DOUBLE;
		} else if (y.kind == Type.DOUBLE) {
			if (x.kind == Type.RATIONAL) {
				x.numerator /= x.denominator;
				x.denominator = 1.0;
			}
			x.kind = Type.DOUBLE;
		} else if (x.kind == Type.RATIONAL) {
			y.kind = Type.RATIONAL;
		} else if (y.kind == Type.RATIONAL) {
			x.kind = Type.RATIONAL;
		} 
	}

	/**
	 * Euclid's algorithm in doubles, with remainder p - floor(p/q)*q and p kept as the larger; it
	 * is skipped at magnitudes of 1e15 or more. For 6/4: (6,4) to (4,2) to (2,0), and dividing by
	 * 2 gives 3/2.
	 */
	void reduce() {
		double p = Math.abs(numerator);
		double q = denominator;
		if (p < q) {
			double h = p;
			p = q;
			q = h;
		}
		if (p < 1e15) {
			while (q != 0) {
				double h = p - Math.floor(p / q) * q;
				p = q;
				q = h;
				if (p < q) {
					double k = p;
					p = q;
					q = k;
				}
			}
			if (p != 1) {
				numerator /= p;
				denominator /= p;
			}
		}
		// Also forces denominator 1 for a zero numerator whose gcd step was skipped.
		if (numerator == 0 || denominator == 1) {
			kind = Type.INTEGER;
			denominator = 1;
		}
	}
}
