/*
 * A mutable pair of doubles, ordered first by x and then by y.
 */
package com.zentaria.util.classes;

public class DoublePair implements Comparable{
	public double x, y;
	public DoublePair(double x, double y) {
		this.x = x; this.y = y;
	}
	
	/**
	 * Returns only -1, 0 or 1; by Double.compare, NaN sorts above every other value and -0.0 below
	 * 0.0.
	 */
	public int compareWith(DoublePair otherPair) {
		int t = Double.compare(x, otherPair.x);
		if (t < 0) { return -1; }
		else if (t > 0) { return 1; }
		t = Double.compare(y, otherPair.y);
		if (t < 0) { return -1; }
		else if (t > 0) { return 1; }
		else { return 0; }
	}
	
	@Override
	public int compareTo(Object object) {
		return compareWith((DoublePair) object);
	}
}
