/*
 * Holds two double arrays, a flag and an int fixed at construction; the array getters hand out
 * clones, so edits to a returned array never reach the stored one.
 */
package com.zentaria.util.classes;

public class ColorSamples {
	private final double[] positions;
	private final double[] levels;
	private final boolean smooth;
	private final int index;

	public ColorSamples(double[] positions, double[] levels, boolean smooth, int linearInterpIndex) {
		this.positions = positions;
		this.levels = levels;
		this.smooth = smooth;
		this.index = linearInterpIndex;
	}

	public double[] getPositions() {
		return this.positions.clone();
	}

	public double[] getLevels() {
		return this.levels.clone();
	}

	public boolean isSmooth() {
		return this.smooth;
	}

	public int getIndex() {
		return this.index;
	}
}
