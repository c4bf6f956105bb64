package com.zentaria.util.methods;

import com.zentaria.util.classes.DoubleList;
import com.zentaria.util.classes.IntList;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Utility methods for formatting and manipulating table data.
 * Provides methods for merging time values and formatting table output.
 */
public class TableUtils {
	
	/**
     * Formats a table of double values into a string representation.
     * 
     * @param t2 a 2D array of doubles to format
     * @param table2 whether to merge all columns into a single column printed without header
     * @param col_name array of column names
     * @return the formatted table as a string
     */
	public static String formatTable(double[][] t2,boolean table2, String[] col_name) {
		double[][] t = t2;
		// With table2 all columns collapse into one sorted, deduplicated column: empty t1, no
		// pruning. It is printed with %10 and no header, and col_name is not used.
		if(table2 && t2.length > 0){
			double[] result = mergeTimes(new double[0], t2, false);
			t = new double[1][result.length];
			t[0] = result;
		}
	
		int nRows = 0;
		for (int i = 0; i < t.length; i++) {
			if(t[i].length > nRows)
				nRows = t[i].length;
		}

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(outStream);
		String[] colFmt = null;
		// Without table2, col_name needs at least as many entries as t has columns, or colFmt[i]
		// is out of bounds.
		if(!table2){
			colFmt = columnFormats(col_name);
			for (int i = 0; i < col_name.length; i++) {
				if(i != col_name.length - 1){
					out.printf(colFmt[i] + "s", col_name[i]);
				}
				else{
					out.printf(colFmt[i] + "s%n", col_name[i]);
				}
			}
		}

		for (int j = 0; j < nRows; j++) {
			for (int i = 0; i < t.length; i++) {
				if (t[i].length != 0) {
					if (i == t.length - 1) {
						if (j < t[i].length) {
							// .3g keeps three significant digits: 0.012345 prints as 0.0123,
							// 12345.0 as 1.23e+04.
							out.printf(table2? "%10.3g%n" : colFmt[i] + ".3g%n", t[i][j]);
						} else {
							out.printf(table2? "%10s%n" :colFmt[i] + "s%n", " ");
						}
					} else {
						if (j < t[i].length) {
							out.printf(table2?"%10.3g" :colFmt[i] + ".3g", t[i][j]);
						} else {
							out.printf(table2?"%10s" :colFmt[i] + "s", " ");
						}
					}
				}
			}
		}

		out.flush();
        return outStream.toString();
	}
	
	/**
     * Determines the format specifiers for table columns based on column names.
     * 
     * @param colname array of column names
     * @return array of format specifiers for the columns
     */
	private static String[] columnFormats(String[] colname) {
		String[] colfmt = new String[colname.length];

		for (int i = 0; i < colname.length; i++) {
			// Names under 9 characters get width 10, longer ones length plus 2. For example
			// "temperature" (11) gets %13, so at least two spaces always precede a name.
			int l = colname[i].toCharArray().length;
			if (l < 9)
				colfmt[i] = "%10";
			else
				colfmt[i] = "%" + String.valueOf(l + 2);
		}
		return colfmt;
	}
	
	
	/**
     * Merges multiple time arrays into a single sorted array of unique time values.
     * 
     * @param t1 the primary time array
     * @param t2 array of time arrays to merge with t1
     * @param prune whether to prune time values outside the range of t1
     * @return merged and sorted array of unique time values
     */
	public static double[] mergeTimes(double[] t1, double[][] t2, boolean prune) {
		double[] t = ArrayUtil.copy(t1);
		ArrayList<DoubleList> A = new ArrayList<DoubleList>();

		for (int i = 0; i < t2.length; i++) {
			A.add(new DoubleList(t2[i]));
		}

		// t1's first value is put in front of each t2 list that is empty or starts elsewhere. NaN
		// marks an empty t1, where nothing is put in front.
		double addFirstTime = t.length > 0 ? t[0] : Double.NaN;

		if (!Double.isNaN(addFirstTime)) {
			for (int i = 0; i < t2.length; i++) {
				if ((t2[i].length == 0) || (addFirstTime != t2[i][0]))
					A.get(i).add(0, addFirstTime);
			}
		}

		// The prune range is t1's first and last element, so t1 is expected in ascending order.
		double minTime = (t.length > 0) ? t[0] : Double.NaN;
		double maxTime = (t.length > 0) ? t[t.length - 1] : Double.NaN;
		// A t1 with fewer than two values disables the range check, so every value is kept even
		// when pruning.
		boolean t1IsScalar = t.length < 2;
		DoubleList mergedTimes = new DoubleList(t);

		for (int i = 0; i < A.size(); i++) {
			for (int j = 0; j < A.get(i).size(); j++) {
				if (((prune == true) && (t1IsScalar || (A.get(i).get(j) >= minTime && A.get(i).get(j) <= maxTime)))
						|| (prune == false)) {
					mergedTimes.add(A.get(i).get(j));
				}
			}
		}
		double[] mergedArray = mergedTimes.toArray();
		// Sorting puts near-equal values next to each other so one pass finds them. NaN sorts last
		// and never counts as almost equal.
		Arrays.sort(mergedArray);

		IntList uniqueIndices = new IntList();
		for (int k = 1; k < mergedArray.length; k++) {
			// The later value is snapped to the earlier one, so a run of close values is compared
			// against the first value of the run and not drift along.
			if (almostEqual(mergedArray[(k - 1)], mergedArray[k])) {
				mergedArray[k] = mergedArray[(k - 1)];
				uniqueIndices.add(k);
			}
		}
		DoubleList uniqueArr = new DoubleList(mergedArray);
		int ind = 0;
		// Each removal shifts later elements left by one, so indices are offset by the number
		// already removed. For example, recorded indices 2 and 3 remove index 2, then 3-1=2.
		for (int i = 0; i < uniqueIndices.size(); i++) {
			uniqueArr.remove(uniqueIndices.get(i) - ind);
			ind++;
		}
		return uniqueArr.toArray();
	}

	/**
	 * Checks if two double values are almost equal within a tolerance.
	 * The tolerance is based on the values' magnitude.
	 * 
	 * @param a first value to compare
	 * @param b second value to compare
	 * @return true if the values are almost equal, false otherwise
	 */
	public static boolean almostEqual(double a, double b) {
		// Relative tolerance 100*ulp(1.0), about 2.2e-14, times |a|+|b|. 1.0 and 1.0+1e-14 match
		// (1e-14 ≤ 4.4e-14). Two zeros match, but zero never matches a nonzero value.
		double tol = 100.0 * Math.ulp(1.0);
		if (Math.abs(a - b) <= tol * (Math.abs(b) + Math.abs(a))){
			return true;
		}
		else
			return false;
	}

}
