package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.CsColor;
import com.zentaria.util.methods.FlFileUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Orders color tables by weight, then by name ignoring case. It reads only the two arguments,
 * never the instance it is called on.
 */
public class ColorTable implements Comparator {
	private final String name;
	private final double[][] table;
	private final boolean continuous;
	private final double weight;
	private final String[] categories;

	public ColorTable(String name, double[][] table, boolean continuous) {
		this(name, table, continuous, 0);
	}

	public ColorTable(String name, double[][] table, boolean continuous, double weight, String... categories) {
		this.name = name;
		this.table = table;
		this.continuous = continuous;

		// Check dimension
		for (double[] row : table) {
			// Every row must be {r, g, b, length}. Any other width is rejected, but an empty table
			// passes this check.
			if (row.length != 4) {
				throw new FlException("Invalid color table.");
			}
		}

		this.weight = weight;
		this.categories = categories;
	}

	/** Creates a color table from colors, each with color length 1. */
	public ColorTable(String name, CsColor[] table, boolean continuous) {
		this.name = name;
		this.continuous = continuous;

		// Copy all colors
		this.table = new double[table.length][];
		for (int i = 0; i < table.length; ++i) {
			float[] rgb = table[i].getRGBComponents();
			// The alpha component is dropped, and every color gets length 1, so all colors span
			// equal shares.
			this.table[i] = new double[] {(double) rgb[0], (double) rgb[1], (double) rgb[2], 1};
		}

		// Internal data
		this.weight = 0;
		this.categories = new String[0];
	}

	public String getName() {
		return this.name;
	}

	/** Colors along with their color length, e.g {r,g,b,l}. */
	public double[][] getTable() {
		return this.table;
	}

	/** Flag that indicates whether the color table is continuous or discrete. */
	public boolean isContinuous() {
		return this.continuous;
	}

	public String[] getCategories() {
		return this.categories;
	}

	public double getWeight() {
		return this.weight;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Name: ").append(this.name).append("\n");
		sb.append("Continuous: ").append(this.continuous).append("\n");
		sb.append("Values: ").append("\n");
		for (double[] row : this.table) {
			sb.append(Arrays.toString(row)).append("\n");
		}

		return sb.toString();
	}

	// *******************************************************************
	// Sampling functionality
	// *******************************************************************

	/**
	 * Resamples the color table.
	 * 
	 * @param n          Number of samples
	 * @param oversample Oversample factor
	 * 
	 * @return Samples matrix as {red[], green[], blue[]}
	 */
	public double[][] resample(int n, int oversample) {
		// Sample at enhanced resolution
		n *= oversample;
		double[][] d;
		if (this.continuous) {
			d = this.interpolate(n);
		} else {
			d = this.sampleDiscrete(n);
		}

		// Downsample by averaging
		double[][] out = new double[3][n / oversample];
		for (int c = 0; c < 3; ++c) {
			for (int i = 0; i < n; ++i) {
				// Each run of oversample consecutive samples is averaged into one output entry.
				// For example, with oversample 4, samples 0..3 go into entry 0. An oversample of 0
				// throws ArithmeticException here.
				out[c][i / oversample] += d[c][i] / oversample;
			}
		}

		return out;
	}

	/**
	 * Samples using interpolation.
	 * 
	 * @param n Number of samples.
	 * 
	 * @return Samples matrix as {red[], green[], blue[]}
	 */
	private double[][] interpolate(int n) {
		// Shortcut for a single color
		if (this.table.length == 1) {
			return this.sampleDiscrete(n);
		}

		// Total color length
		double colorLengthSum = 0.0;
		// The last color's length is left out because no color follows it to span to. Lengths {1,
		// 1, 5} give a sum of 2 and stops {0, 0.5, 1}.
		for (int i = 0; i < this.table.length - 1; i++) {
			colorLengthSum += this.table[i][3];
		}

		// Normalize and accumulate color lengths, discarding the last color length
		double colorLengthAccum[] = new double[this.table.length];
		colorLengthAccum[0] = 0;
		double sumSoFar = 0.0;
		for (int i = 0; i < this.table.length - 1; i++) {
			sumSoFar += this.table[i][3];
			colorLengthAccum[i + 1] = sumSoFar / colorLengthSum;
		}

		// Sample
		int k = 0;
		double[][] out = new double[3][n];
		for (int i = 0; i < n; i++) {
			// Normalized position
			double pos = 1.0 * i / (n - 1);

			// Find enclosing color interval
			while ((k < this.table.length - 2) && (colorLengthAccum[k + 1] <= pos)) {
				k++;
			}

			// Interpolate
			double w1 = (colorLengthAccum[k + 1] - pos) / (colorLengthAccum[k + 1] - colorLengthAccum[k]);
			double w2 = 1.0 - w1;
			for (int j = 0; j < 3; ++j) {
				out[j][i] = w1 * this.table[k][j] + w2 * this.table[k + 1][j];
			}

		}
		return out;
	}

	/**
	 * Samples using repetition (discrete colors)
	 * 
	 * @param n Number of samples.
	 * 
	 * @return Samples matrix as {red[], green[], blue[]}
	 */
	private double[][] sampleDiscrete(int n) {
		// Total color length
		double totalColorLength = 0.0;
		for (double[] row : this.table) {
			totalColorLength += row[3];
		}

		// Create sample limits
		int[] sampleLimit = new int[this.table.length + 1];
		sampleLimit[0] = 0;

		// Normalize and accumulate color lengths
		double sumSoFar = 0.0;
		for (int i = 0; i < this.table.length; i++) {
			sumSoFar += this.table[i][3];
			// Boundaries are rounded to the nearest sample. Lengths {1, 3} with n = 8 give limits
			// {0, 2, 8}.
			sampleLimit[i + 1] = (int) (sumSoFar * n / totalColorLength + 0.5);
		}
		// The last limit is forced to n so rounding cannot leave trailing samples without a color.
		sampleLimit[this.table.length] = n;

		// Current color interval
		int k = 0;
		double[][] out = new double[3][n];
		for (int i = 0; i < n; i++) {
			// Find surrounding color interval
			while (sampleLimit[k + 1] <= i) {
				k++;
			}

			// Set color
			for (int j = 0; j < 3; ++j) {
				out[j][i] = this.table[k][j];
			}
		}
		return out;
	}

	public int compareByWeight(ColorTable t1, ColorTable t2) {
		// 1. Sort by weight
		int c = Double.compare(t1.weight, t2.weight);

		// 2. Sort by name
		if (c == 0) {
			c = String.CASE_INSENSITIVE_ORDER.compare(t1.name, t2.name);
		}

		return c;
	}

	/**
	 * Returns the relative distance between this color table and another.
	 * 
	 * @param other Some other color table
	 * 
	 * @return Relative distance, where identical tables return 0.
	 */
	public double colorDistance(ColorTable other) {
		// Resample with constant color length
		double[][][] resample = {this.resample(100, 1), other.resample(100, 1)};

		// Sum absolute deviation between samples
		double diff = 0.0;
		for (int j = 0; j < 3; ++j) {
			// Get difference between samples
			double[] table1 = ArrayUtil.subtract(resample[0][j], resample[1][j]);

			double absDiff = ArrayUtil.sum(ArrayUtil.abs(table1));
			diff += absDiff;
		}

		// Normalize by the number of channels and samples
		diff /= 3 * 100;

		return diff;
	}

	public void writePng(File f, int W, int H, boolean vertical, int oversample) throws IOException {
		// Create temporary image
		double[][] resample = this.resample(vertical ? H : W, oversample);

		// Create target image for color table
		BufferedImage bufferedImage = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);

		// Insert data
		for (int w = 0; w < W; ++w) {
			for (int h = 0; h < H; ++h) {
				// Flip if necessary
				int idx = vertical ? (H - 1 - h) : w;

				// Scaling by 256 and capping at 255 splits [0, 1] into 256 equal bins, for example
				// 0.5 -> 128 and 1.0 -> 255. The '+' and '|' give the same result because the
				// shifted fields never overlap.
				int intValue = Math.min(255, (int) (256 * resample[0][idx])) << 16
						| (Math.min(255, (int) (256 * resample[1][idx])) << 8)
								+ Math.min(255, (int) (256 * resample[2][idx]));
				bufferedImage.setRGB(w, h, intValue);
			}
		}

		// Write image to PNG file
		ImageIO.write(bufferedImage, "png", f);
	}

	public void writeTextFile(File f) throws IOException {
		FlStringList sl = new FlStringList();

		// 1. Flag indicating continuous or discrete
		sl.add(this.continuous ? "% Continuous" : "% Discrete");

		// 2. Write rows
		for (double[] row : this.table) {
			StringBuilder sb = new StringBuilder();
			for (double value : row) {
				if (sb.length() > 0) {
					sb.append(' ');
				}

				// Locale.US keeps the decimal point so that Double.parseDouble in ColorTableReader
				// can read the file back. Values keep only three decimals.
				sb.append(String.format(Locale.US, "%5.3f", value));
			}

			sl.add(sb.toString());
		}

		// Write file
		FlFileUtil.writeLines(f, sl.toArray());
	}

	// *******************************************************************
	// Comparator interface
	// *******************************************************************

	@Override
	public int compare(Object o1, Object o2) {
		// A non-ColorTable argument throws ClassCastException.
		return this.compareByWeight((ColorTable) o1, (ColorTable) o2);
	}
}
