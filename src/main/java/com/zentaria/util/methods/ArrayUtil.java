package com.zentaria.util.methods;

import com.zentaria.util.classes.Complex;
import com.zentaria.util.classes.DoubleList;
import com.zentaria.util.classes.DoublePair;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.IndexedValue;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.SelfCopyable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ArrayUtil {
	
	/**
	 * Pairs a value with its original position so that argsort can sort values and keep their
	 * indices.
	 */
	private static class DoubleIndex {
		private final double value;
		private final int index;
		
		public DoubleIndex(double value, int index) {
			this.value = value;
			this.index = index;
		}
		
		public double getValue() {
			return value;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	/**
	 * Orders by Double.compare, which puts -0.0 before 0.0 and NaN after every other value.
	 */
	private static class ValueComparator implements Comparator<DoubleIndex> {
		
		/**
		 * Compares two double value indices.
		 * 
		 * @param obj1
		 *            The first double value to be compared.
		 * @param obj2
		 *            The second double value to be compared.
		 * @return -1 if first double value is less than the second, 0 if the first double is equal
		 *         to the second and 1 otherwise.
		 */
		
		public int compareValues(DoubleIndex obj1, DoubleIndex obj2){
			return Double.compare(obj1.getValue(), obj2.getValue());
		}
		
		@Override
		public int compare(DoubleIndex obj1, DoubleIndex obj2) {
			return compareValues(obj1, obj2);
		}
	}
	
	
	
	public static <T> T[] prepend(T element, T[] arr) {
		// Allocated with the runtime component type of arr so that the cast to T[] holds.
		Object[] newPrependedArr = (Object[]) Array.newInstance(arr.getClass().getComponentType(),
				arr.length + 1);
		newPrependedArr[0] = element;
		System.arraycopy(arr, 0, newPrependedArr, 1, arr.length);
		return (T[]) newPrependedArr;
	}
	
	public static <T> T first(T[] frequencies) {
		return frequencies[0];
	}
	
	public static <T> T[] dropFirst(T[] frequencies) {
		// The array must be non-empty.
		Object[] reducedFrequencies = (Object[]) Array.newInstance(frequencies.getClass()
				.getComponentType(), frequencies.length - 1);
		System.arraycopy(frequencies, 1, reducedFrequencies, 0, reducedFrequencies.length);
		
		return (T[]) reducedFrequencies;
	}
	
	public static <T> T last(T[] arr) {
		return arr[arr.length - 1];
	}
	
	public static int lastInt(int[] arr) {
		return arr[arr.length - 1];
	}
	
	public static <T> T[] resize(T[] arr, int newLength, T padValue) {
		Object[] newArr = (Object[]) Array.newInstance(arr.getClass().getComponentType(),newLength);
		// A shorter length truncates. padValue fills only the slots beyond the old length.
		System.arraycopy(arr, 0, newArr, 0, Math.min(newLength, arr.length));
		if (arr.length < newLength) {
			Arrays.fill(newArr, arr.length, newLength, padValue);
		}
		return (T[]) newArr;
	}
	
	public static int[] toIntArray(boolean[] arr) {
		int[] intArr = new int[arr.length];
		for (int i = 0; i < arr.length; i++) {
			if (arr[i]) {
				intArr[i] = 1;
			}
		}
		return intArr;
	}
	
	public static boolean[] toBooleanArray(int[] arr) {
		boolean[] boolArr = new boolean[arr.length];
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != 0) {
				boolArr[i] = true;
			}
		}
		return boolArr;
	}
	public static boolean equalsJagged(int[][] arr1, int[][] arr2){
		if(arr1==null && arr2==null){
			return true;
		}else if(arr1 == null || arr2 == null){
			return false;
		}else if(arr1.length != arr2.length){
			return false;
		}else{
			for(int i = 0; i < arr1.length; i++){
				if(!Arrays.equals(arr1[i], arr2[i])){
					return false;
				}
			}
			return true;
		}
	}
	
	public static boolean equalsJagged(int[][][] arr1, int[][][] arr2){
		if(arr1==null && arr2==null){
			return true;
		}else if(arr1 == null || arr2 == null){
			return false;
		}else if(arr1.length != arr2.length){
			return false;
		}else{
			for(int i = 0; i < arr1.length; i++){
				if(!equalsJagged(arr1[i], arr2[i])){
					return false;
				}
			}
			return true;
		}
	}
	
	public static boolean equalsJagged(double[][] arr1, double[][] arr2){
		if(arr1==null && arr2==null){
			return true;
		}else if(arr1 == null || arr2 == null){
			return false;
		}else if(arr1.length != arr2.length){
			return false;
		}else{
			for(int i = 0; i < arr1.length; i++){
				if(!Arrays.equals(arr1[i], arr2[i])){
					return false;
				}
			}
			return true;
		}
	}
	
	public static boolean contains(double[] list, double element) {
		for (int i = 0; i < list.length; i++) {
			// Comparison with == means NaN is never found and 0.0 matches -0.0.
			if (list[i] == element) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean anyClose(double[] list1, double[] list2, double epsilon) {
		// The test is strict <, so an epsilon of 0 never matches.
		if ((list1.length != 0) && (list2.length != 0)) {
			for (int i = 0; i < list1.length; ++i) {
				if (containsNear(list2, list1[i], epsilon)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean containsNear(double[] list, double element, double epsilon) {
		for (int i = 0; i < list.length; i++) {
			// A NaN difference fails the comparison, so NaN is never near anything.
			if (Math.abs(list[i] - element) < epsilon) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean hasNaN(double[] value){
		for (int i = 0; i < value.length; i++){
			if(Double.isNaN(value[i])){
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasNonFinite(double[] value){
		for(double v : value){
			if(!Double.isFinite(v)){
				return true;
			}
		}
		return false;
	}
	
	public static boolean contains(int[] list, int element) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == element) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean allTrueAt(boolean[] boolList, int[] indices) {
		for (int i = 0; i < indices.length; i++) {
			if (!boolList[indices[i]]) {
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean allFinite(double[] value) {
		for (double v : value) {
			if (!Double.isFinite(v)) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean allFiniteRows(double[][] value) {
		for (double[] v : value) {
			if (!allFinite(v)) {
				return false;
			}
		}
		return true;
	}
	
	/** Euclidean norm of a vector. */
	public static double norm(double[] v) {
		return Math.sqrt(sumSquares(v));
	}
	
	/** Scales the vector in place to unit length; a zero vector is left unchanged. */
	public static void normalize(double[] v) {
		double norm = Math.sqrt(sumSquares(v));
		if (norm > 0.0) {
			scaleInPlace(v, 1.0 / norm);
		}
	}
	
	/** Returns a copy of the vector scaled to unit length. */
	public static double[] normalized(double[] v) {
		double[] result = copy(v);
		normalize(result);
		return result;
	}
	
	public static double distance(double[] a, double[] b) {
		double d = 0.0;
		for (int i = 0; i < a.length; i++) {
			final double diff = a[i] - b[i];
			d += (diff * diff);
		}
		return Math.sqrt(d);
	}
	
	/*
	 * Difference between subsequent element values for a one-dimensional array.
	 */
	public static double[] diff(double[] input) {
		// The input must be non-empty; n values give n - 1 differences. Example: [1, 4, 9] gives
		// [3, 5].
		double[] output = new double[input.length - 1];
		for (int i = 0; i < output.length; i++) {
			output[i] = input[i + 1] - input[i];
		}
		return output;
	}
	
	public static boolean[] newBooleanArray(int size, boolean value) {
		boolean[] newArray = new boolean[size];
		Arrays.fill(newArray, value);
		return newArray;
	}
	
	public static double[] newDoubleArray(int size, double value) {
		double[] newArray = new double[size];
		Arrays.fill(newArray, value);
		return newArray;
	}
	
	public static double[][] newDoubleMatrix(int rows, int cols, double value) {
		double[][] newArray = new double[rows][];
		for (int i = 0; i < rows; i++) {
			newArray[i] = newDoubleArray(cols, value);
		}
		return newArray;
	}
	
	public static int[][] newIntMatrix(int rows, int cols, int value) {
		int[][] newArray = new int[rows][];
		for (int i = 0; i < rows; i++) {
			newArray[i] = newIntArray(cols, value);
		}
		return newArray;
	}
	
	public static int[] newIntArray(int size, int value) {
		int[] newArray = new int[size];
		Arrays.fill(newArray, value);
		return newArray;
	}
	
	/**
	 * Keeps the shape of the input, including null and empty rows.
	 */
	public static double[][] filledLike(double[][] mat, double element) {
		if (mat == null) {
			return null;
		}
		if (mat.length == 0) {
			return new double[0][];
		}
		double[][] filledMat = new double[mat.length][];
		for (int i = 0; i < filledMat.length; i++) {
			if (mat[i] == null) {
				filledMat[i] = null;
			} else if (mat[i].length == 0) {
				filledMat[i] = new double[0];
			} else {
				filledMat[i] = newDoubleArray(mat[i].length, element);
			}
		}
		return filledMat;
	}
	
	public static int countElements(double[][] matrix) {
		// Null rows count as zero.
		if (matrix == null) {
			return 0;
		}
		int sum = 0;
		for (double[] row : matrix) {
			if (row != null) {
				sum += row.length;
			}
		}
		return sum;
	}
	
	public static <T> int totalSize(T[][] matrix) {
		if (matrix == null) {
			return 0;
		}
		int sum = 0;
		for (T[] row : matrix) {
			if (row != null) {
				sum += row.length;
			}
		}
		return sum;
	}
	
	/*
	 * n evenly spaced values from a to b; the last value is exactly b.
	 */
	public static double[] linspace(double a, double b, int n) {
		// n must be at least 1, and n = 1 gives [b]. Example: linspace(0, 1, 5) gives [0, 0.25,
		// 0.5, 0.75, 1].
		double[] out = new double[n];
		for (int i = 0; i < (n - 1); i++) {
			out[i] = a + ((double) i / (n - 1)) * (b - a);
		}
		out[n - 1] = b;
		return out;
	}
	
	public static int[] scale(int[] a, int val) {
		int[] scaledA = new int[a.length];
		for (int i = 0; i < a.length; i++) {
			// Int overflow wraps silently.
			scaledA[i] = a[i] * val;
		}
		return scaledA;
	}
	
	public static float[] scale(float[] a, float val) {
		float[] scaledA = new float[a.length];
		for (int i = 0; i < a.length; i++) {
			scaledA[i] = a[i] * val;
		}
		return scaledA;
	}
	
	public static double[] scaled(double[] input, double scale) {
		double[] output = input.clone();
		scaleInPlace(output, scale);
		return output;
	}
	
	public static double[] scaled(double scale, double[] input)
	{
		return scaled(input, scale);
	}
	
	public static double[][] scaled(double[][] input, double scale) {
		double[][] output = new double[input.length][];
		for (int i = 0; i < input.length; i++) {
			output[i] = scaled(input[i], scale);
		}
		return output;
	}
	
	public static Complex[] multiplyEach(Complex[] a, Complex multiplier) {
		Complex[] multArr = new Complex[a.length];
		for (int i = 0; i < multArr.length; i++) {
			multArr[i] = a[i].multiply(multiplier);
		}
		return multArr;
	}
	
	public static Complex[][] multiplyEach(Complex[][] a, Complex multiplier) {
		Complex[][] multArr = new Complex[a.length][];
		for (int i = 0; i < multArr.length; i++) {
			multArr[i] = multiplyEach(a[i], multiplier);
		}
		return multArr;
	}
	
	public static Complex[] multiplyEach(Complex[] a, double multiplier) {
		Complex[] multArr = new Complex[a.length];
		for (int i = 0; i < multArr.length; i++) {
			multArr[i] = a[i].scale(multiplier);
		}
		return multArr;
	}
	
	public static Complex[][] multiplyEach(Complex[][] a, double multiplier) {
		Complex[][] multArr = new Complex[a.length][];
		for (int i = 0; i < multArr.length; i++) {
			multArr[i] = multiplyEach(a[i], multiplier);
		}
		return multArr;
	}
	
	public static String[][] productStrings(String[][] a, String b) {
		String[][] multiplyStrings = new String[a.length][];
		for (int i = 0; i < a.length; i++) {
			multiplyStrings[i] = new String[a[i].length];
			for (int j = 0; j < a[i].length; j++) {
				multiplyStrings[i][j] = "(" + a[i][j] + ")*(" + b + ")";
			}
		}
		
		return multiplyStrings;
	}
	
	public static double[] abs(double[] array) {
		double[] absArr = new double[array.length];
		for (int i = 0; i < array.length; i++) {
			absArr[i] = Math.abs(array[i]);
		}
		return absArr;
	}
	
	public static double[] absOf(Double[] boxedArray) {
		double[] unboxedArray = new double[boxedArray.length];
		for (int i = 0; i < boxedArray.length; i++) {
			unboxedArray[i] = Math.abs(boxedArray[i]);
		}
		return unboxedArray;
	}
	
	
	public static double[] toDoubles(Complex[] array) {
		double[] result = new double[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i].abs(); // .abs() for the complex number
		}
		return result;
	}
	
	public static int[] shift(int[] nums, int a) {
		int[] result = new int[nums.length];
		for (int i = 0; i < nums.length; i++) {
			result[i] = nums[i] + a;
		}
		return result;
	}
	
	public static double[] negate(double[] array) {
		double[] negatedArr = new double[array.length];
		for (int i = 0; i < negatedArr.length; i++) {
			negatedArr[i] = -array[i];
		}
		return negatedArr;
	}
	
	public static double[] addScalar(double[] v, double b) {
		double[] result = new double[v.length];
		for (int i = 0; i < v.length; i++) {
			result[i] = v[i] + b;
		}
		return result;
	}

	public static double[] add(double[] a, double[] b) {
		double[] concatArr = new double[a.length];
		for (int i = 0; i < a.length; i++) {
			concatArr[i] = a[i] + b[i];
		}
		return concatArr;
	}

	public static int[] add(int[] a, int[] b)
	{
		int[] added = new int[a.length];
		for(int i = 0; i < a.length; i++)
		{
			added[i] = a[i] + b[i];
		}
		return added;
	}
	
	public static double[] subtract(double[] a, double[] b)
	{
		double[] subtracted = new double[a.length];
		for(int i = 0; i < a.length; i++)
		{
			subtracted[i] = a[i] - b[i];
		}
		return subtracted;
	}
	
	public static double[][] addScalar(double[][] v, double b) {
		double[][] result = new double[v.length][];
		for (int i = 0; i < v.length; i++) {
			result[i] = addScalar(v[i], b);
		}
		return result;
	}
	
	public static String[] concatPairs(String[] a, String[] b) {
		String[] concatStrArr = new String[a.length];
		for (int i = 0; i < a.length; i++) {
			concatStrArr[i] = a[i] + "+" + b[i];
		}
		return concatStrArr;
	}
	
	public static String[][] concatPairs(String[][] a, String[][] b) {
		String[][] concatStrArr = new String[a.length][];
		for (int i = 0; i < a.length; i++) {
			concatStrArr[i] = new String[a[i].length];
			for (int j = 0; j < concatStrArr[i].length; j++) {
				concatStrArr[i][j] = a[i][j] + "+" + b[i][j];
			}
		}
		return concatStrArr;
	}
	
	public static double sum(double[] array)
	{
		double result = 0;
		for (int i = 0; i < array.length; i++)
		{
			result = result + array[i];
		}
		return result;
	}
	
	/**
	 * Null arrays are skipped; if all are null a NullPointerException is thrown. The result's
	 * runtime component type is that of the first non-null array.
	 */
	@SuppressWarnings({ "unchecked", "cast" })
	public static <T> T[] concatAll(T[]... arrays) {
		
		int size = 0;
		for (T[] array : arrays) {
			size += array != null ? array.length : 0;
		}
		
		ArrayList<T> temp = new ArrayList<>(size);
		
		T[] prune = null;
		for (T[] array : arrays) {
			if (array == null) {
				continue;
			}
			Collections.addAll(temp, array);
			if (prune == null) {
				// toArray fills a given array in place when it is large enough, which happens when
				// every other array is empty. Cloning keeps that from overwriting the caller's
				// array.
				prune = array.clone();
			}
		}
		if (prune == null) {
			throw new NullPointerException("Nothing to merge");
		}
		
		return (T[]) temp.toArray(prune);
	}
	
	public static <T> T[] concat(T[] firstArray, T... varArgs) {
		return concatAll(firstArray, varArgs);
	}
	
	public static byte[] concatAll(byte[]... arrays) {
		int totalLength = 0;
		for (byte[] array : arrays) {
			totalLength += array.length;
		}
		byte[] empty = new byte[totalLength];
		int offset = 0;
		for (byte[] array : arrays) {
			System.arraycopy(array, 0, empty, offset, array.length);
			offset += array.length;
		}
		return empty;
	}
	
	public static int[] concatAll(int[]... arrays) {
		
		int totalLength = 0;
		for (int[] array : arrays) {
			// Unlike the byte, long, double and boolean overloads, this one skips null arrays.
			totalLength += array != null ? array.length : 0;
		}
		
		int[] empty = new int[totalLength];
		int offset = 0;
		for (int[] array : arrays) {
			if (array == null) {
				continue;
			}
			System.arraycopy(array, 0, empty, offset, array.length);
			offset += array.length;
		}
		return empty;
	}
	
	public static int[] concat(int[] a, int... vararg) {
		return ArrayUtil.concatAll(a, vararg);
	}
	
	public static long[] concatAll(long[]... arrays) {
		
		int totalLength = 0;
		for (long[] array : arrays) {
			totalLength += array.length;
		}
		
		long[] empty = new long[totalLength];
		int offset = 0;
		for (long[] array : arrays) {
			System.arraycopy(array, 0, empty, offset, array.length);
			offset += array.length;
		}
		return empty;
	}
	
	public static double[] concatAll(double[]... arrays) {
		
		int totalLength = 0;
		for (double[] array : arrays) {
			totalLength += array.length;
		}
		
		double[] empty = new double[totalLength];
		int offset = 0;
		for (double[] array : arrays) {
			System.arraycopy(array, 0, empty, offset, array.length);
			offset += array.length;
		}
		return empty;
	}


	public static boolean[] concat(boolean[] a, boolean... vararg) {
		return concatAll(a, vararg);
	}
	
	public static boolean[] concatAll(boolean[]... arrays) {
		
		int totalLength = 0;
		for (boolean[] array : arrays) {
			totalLength += array.length;
		}
		
		boolean[] empty = new boolean[totalLength];
		int offset = 0;
		for (boolean[] array : arrays) {
			System.arraycopy(array, 0, empty, offset, array.length);
			offset += array.length;
		}
		return empty;
	}
	
	
	/**
	 * The result is column-major: product[j][i] is the element taken from array j in combination
	 * i, and the last array varies fastest. Example: {1, 2} and {3, 4, 5} give 6 combinations,
	 * with product[0] = [1, 1, 1, 2, 2, 2] and product[1] = [3, 4, 5, 3, 4, 5]. An empty input
	 * array makes the count 0, so every row has length 0. Zero arrays are also returned as the
	 * same object.
	 */
	public static int[][] cartesianProduct(int[][] arrayList) {
		// Create the product array
		int[][] product = new int[0][];
		// For null the product is empty; for one array it is the array itself.
		if (arrayList == null) {
			return product;
		} else if (arrayList.length <= 1) {
			product = arrayList;
			return product;
		}
		// Calculate the total product length (how many elements there be)
		int arrayCount = arrayList.length;
		int[] arrayLengths = new int[arrayCount];
		int combinations = 1;
		int i = 0;
		for (int[] set : arrayList) {
			combinations *= set.length;
			arrayLengths[i++] = set.length;
		}
		product = new int[arrayList.length][combinations];
		
		// Create an array that will hold the current position in each array
		int[] arrayPositions = new int[arrayCount];
		// Create a product
		for (i = 0; i < combinations; i++) {
			// Add all items from the combination
			for (int j = 0; j < arrayCount; j++) {
				product[j][i] = arrayList[j][arrayPositions[j]];
			}
			// Move the array positions forward. The last array moves first.
			arrayPositions[arrayCount - 1]++;
			// The carry ripples toward the first array. After the last combination every position
			// has wrapped back to zero, and the first array's carry is dropped.
			for (int j = arrayCount - 1; j >= 0; j--) {
				if (arrayPositions[j] == arrayLengths[j]) {
					// This array is at the end, reset it, and overflow to the previous array
					arrayPositions[j] = 0;
					if (j - 1 >= 0) {
						arrayPositions[j - 1]++;
					}
				}
			}
		}
		return product;
	}
	
	public static int max(int... arr) {
		// An empty array gives Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i] > max) {
				max = arr[i];
			}
		}
		return max;
	}
	
	public static double max(double... arr) {
		// An empty array gives -Double.MAX_VALUE. NaN never compares greater and is skipped.
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i] > max) {
				max = arr[i];
			}
		}
		return max;
	}
	
	public static float max(float... arr) {
		float max = -Float.MAX_VALUE;
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i] > max) {
				max = arr[i];
			}
		}
		return max;
	}
	
	public static double maxAbs(double... arr) {
		// Starting at 0 means an empty array gives 0. Any NaN returns NaN at once.
		double max = 0;
		double abs = Double.NaN;
		for (int i = 0; i < arr.length; ++i) {
			abs = Math.abs(arr[i]);
			if (Double.isNaN(abs)) {
				return Double.NaN;
			} else if (abs > max) {
				max = abs;
			}
		}
		return max;
	}
	
	public static double maxAbs(double[][] arr) {
		double max = 0;
		double abs = Double.NaN;
		for (double[] row : arr) {
			for (double v : row) {
				abs = Math.abs(v);
				if (Double.isNaN(abs)) {
					return Double.NaN;
				} else if (abs > max) {
					max = abs;
				}
			}
		}
		return max;
	}
	
	public static double maxFiniteAbs(double[] arr) {
		// Infinities are skipped and NaN never compares greater. An empty or wholly non-finite
		// array gives negative infinity.
		double max = Double.NEGATIVE_INFINITY;
		double abs;
		for (double v : arr) {
			abs = Math.abs(v);
			if (abs > max && !Double.isInfinite(abs)) {
				max = abs;
			}
		}
		return max;
		
	}
	
	public static double maxFiniteAbs(double[][] arr) {
		double max = Double.NEGATIVE_INFINITY;
		double abs;
		for (double[] row : arr) {
			for (double v : row) {
				abs = Math.abs(v);
				if (abs > max && !Double.isInfinite(abs)) {
					max = abs;
				}
			}
		}
		return max;
	}
	
	public static double min(double... arr) {
		// An empty array gives Double.MAX_VALUE. NaN never compares smaller and is skipped.
		double min = Double.MAX_VALUE;
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i] < min) {
				min = arr[i];
			}
		}
		return min;
	}
	
	public static double minAbs(double[] arr) {
		// Non-finite values are skipped. An empty array gives positive infinity.
		double min = Double.POSITIVE_INFINITY;
		for (double v : arr) {
			if (Double.isFinite(v)) {
				double val = Math.abs(v);
				if (val < min) {
					min = val;
				}
			}
		}
		return min;
	}
	
	public static double minAbs(double[][] arr) {
		// Here infinities take part, and any NaN returns NaN at once.
		double min = Double.POSITIVE_INFINITY;
		double abs = Double.NaN;
		for (double[] row : arr) {
			for (double v : row) {
				abs = Math.abs(v);
				if (Double.isNaN(abs)) {
					return Double.NaN;
				} else if (abs < min) {
					min = abs;
				}
			}
		}
		return min;
	}
	
	public static float min(float[] arr) {
		float min = Float.MAX_VALUE;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] < min) {
				min = arr[i];
			}
		}
		return min;
	}
	
	public static int min(int[] arr) {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] < min) {
				min = arr[i];
			}
		}
		return min;
	}
	
	public static boolean containsInt(int[] a, int key) {
		int index = indexOf(a, key);
		if (index >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean contains(long[] a, long key) {
		int index = indexOf(a, key);
		if (index >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean contains(char[] a, char key) {
		int index = indexOf(a, key);
		if (index >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static <T> boolean contains(T[] a, T val) {
		int index = indexOf(a, val);
		if (index >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static <T> boolean containsAll(T[] a, T... b) {
		for (T val : b) {
			if (indexOf(a, val) == -1) {
				return false;
			}
		}
		return true;
	}
	
	public static <T> boolean containsAny(T[] a, T... b) {
		for (T val : b) {
			if (indexOf(a, val) >= 0) {
				return true;
			}
		}
		return false;
	}
	
	public static double[] copy(double[] arr) {
		if (arr == null) {
			return null;
		}
		
		double[] copy = new double[arr.length];
		System.arraycopy(arr, 0, copy, 0, arr.length);
		return copy;
	}
	
	public static double[][] copy(double[][] arr) {
		// Rows are cloned one level deep, and null rows stay null.
		if (arr == null) {
			return null;
		}
		
		if (arr.length == 0) {
			return new double[0][0];
		}
		
		double[][] copy = new double[arr.length][];
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == null) {
				copy[i] = null;
			} else {
				copy[i] = arr[i].clone();
			}
		}
		
		return copy;
	}
	
	public static double[][][] copy(double[][][] arr) {
		if (arr == null) {
			return null;
		} else {
			// Each slab is copied through the two-dimensional copy, so no row is shared.
			return Arrays.stream(arr).map(a -> copy(a)).toArray(double[][][]::new);
		}
	}
	
	public static int[] copy(int[] arr) {
		if (arr == null) {
			return null;
		}
		
		int[] copy = new int[arr.length];
		System.arraycopy(arr, 0, copy, 0, arr.length);
		return copy;
	}
	
	public static int[][] copy(int[][] arr) {
		if (arr == null) {
			return null;
		}
		
		if (arr.length == 0) {
			return new int[0][0];
		}
		
		int[][] copy = new int[arr.length][];
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == null) {
				copy[i] = null;
			} else {
				copy[i] = arr[i].clone();
			}
		}
		
		return copy;
	}
	
	public static boolean[] copy(boolean[] arr) {
		if (arr == null) {
			return null;
		}
		
		boolean[] copy = new boolean[arr.length];
		System.arraycopy(arr, 0, copy, 0, arr.length);
		return copy;
	}
	
	public static boolean[][] copy(boolean[][] arr) {
		if (arr == null) {
			return null;
		}
		
		if (arr.length == 0) {
			return new boolean[0][0];
		}
		
		boolean[][] copy = new boolean[arr.length][];
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == null) {
				copy[i] = null;
			} else {
				copy[i] = arr[i].clone();
			}
		}
		
		return copy;
	}
	
	public static int[] indicesOf(int[] arr, int val) {
		IntList indices = new IntList();
		for (int i = 0; i < arr.length; i++) {
			if (val == arr[i]) {
				indices.add(i);
			}
		}
		return indices.toArray();
	}
	
	public static int[] indicesOf(long[] arr, long val) {
		IntList indices = new IntList();
		for (int i = 0; i < arr.length; i++) {
			if (val == arr[i]) {
				indices.add(i);
			}
		}
		return indices.toArray();
	}
	
	public static <T> int[] indicesOf(T[] arr, T val) {
		IntList indices = new IntList();
		for (int i = 0; i < arr.length; i++) {
			if (Objects.equals(val, arr[i])) {
				indices.add(i);
			}
		}
		return indices.toArray();
	}
	
	public static <T> int[] indicesOf(T[] arr, boolean sort, T... vals) {
		IntList indices = new IntList();
		for (int i = 0; i < arr.length; i++) {
			for (int j = 0; j < vals.length; j++) {
				// An index is added once per matching entry in vals, so repeated vals give
				// repeated indices.
				if (Objects.equals(vals[j], arr[i])) {
					indices.add(i);
				}
			}
		}
		
		return sort ? indices.sortedArray() : indices.toArray();
	}
	
	/**
	 * Gets the index of the first occurrence of a value in a list.
	 * 
	 * @param list
	 *            The list to search through.
	 * @param value
	 *            The value to be found.
	 * @return The index of the first occurrence of the value if it is in the list, -1 otherwise.
	 */
	public static int indexOf(int[] list, int value) {
		for (int i = 0; i < list.length; i++) {
			if (value == list[i]) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Gets the index of the first occurrence of a value in a list.
	 * 
	 * @param list
	 *            The list to search through.
	 * @param value
	 *            The value to be found.
	 * @return The index of the first occurrence of the value if it is in list, -1 otherwise.
	 */
	public static int indexOf(long[] list, long value) {
		for (int i = 0; i < list.length; i++) {
			if (value == list[i]) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Gets the index of the first occurrence of a value in a list.
	 * 
	 * @param list
	 *            The list to search through.
	 * @param value
	 *            The value to be found.
	 * @return The index of the first occurrence of the value if it is in list, -1 otherwise.
	 */
	public static int indexOf(char[] list, char value) {
		for (int i = 0; i < list.length; i++) {
			if (value == list[i]) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Gets the index of the first occurrence of a value in a list.
	 * 
	 * @param <T>
	 *            Type of the values in the list and the value to be found.
	 * @param list
	 *            The list to search through.
	 * @param value
	 *            The value to be found.
	 * @return The index of the first occurrence of the value if it is in the list, -1 otherwise.
	 */
	public static <T> int indexOf(T[] list, T value) {
		
		// A null value matches a null element; otherwise equals decides.
		if (list == null) {
			return -1;
		}
		
		for (int i = 0; i < list.length; i++) {
			if (list[i] == null && value == null) {
				return i;
			}
			if (list[i] != null && value != null) {
				if (value.equals(list[i])) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Gets the index of the first occurrence of a value in a list in a specific column
	 * 
	 * @param <T>
	 *            Type of the values in the list and the value to be found.
	 * @param list
	 *            The list to search through.
	 * @param value
	 *            The value to be found.
	 * @param column
	 *            The column to search though
	 * @return The index of the first occurrence of the value if it is in the list, -1 otherwise.
	 */
	public static <T> int indexOfInColumn(T[][] list, T value, int column) {
		
		if (list == null) {
			return -1;
		}
		
		for (int i = 0; i < list.length; i++) {
			// Rows that are null or too short for the column are skipped.
			if (list[i] != null && list[i].length > column) {
				if (list[i][column] == null && value == null) {
					return i;
				}
				if (list[i][column] != null && value != null) {
					if (value.equals(list[i][column])) {
						return i;
					}
				}
			}
		}
		
		return -1;
	}
	
	public static byte[] parseBytes(String[] strArr) {
		byte[] byteArr = new byte[strArr.length];
		for (int i = 0; i < strArr.length; ++i) {
			byteArr[i] = Byte.parseByte(strArr[i]);
		}
		return byteArr;
	}
	
	public static long[] parseLongs(String[] strArr) {
		long[] longArr = new long[strArr.length];
		for (int i = 0; i < strArr.length; ++i) {
			longArr[i] = Long.parseLong(strArr[i]);
		}
		return longArr;
	}
	
	public static int[] parseInts(String[] strArr) {
		int[] intArr = new int[strArr.length];
		for (int i = 0; i < strArr.length; ++i) {
			intArr[i] = Integer.parseInt(strArr[i]);
		}
		return intArr;
		
	}
	
	public static int[][] parseInts(String[][] strArr) {
		int[][] intArr = new int[strArr.length][];
		for (int i = 0; i < intArr.length; ++i) {
			intArr[i] = parseInts(strArr[i]);
		}
		return intArr;
	}
	
	public static boolean[] parseBooleans(String[] strArr) {
		boolean[] boolArr = new boolean[strArr.length];
		for (int i = 0; i < boolArr.length; ++i) {
			// Boolean.valueOf is true only for "true", ignoring case; anything else, including
			// null, gives false.
			boolArr[i] = Boolean.valueOf(strArr[i]);
		}
		return boolArr;
	}
	
	public static boolean[][] parseBooleans(String[][] strArr) {
		boolean[][] boolArr = new boolean[strArr.length][];
		for (int i = 0; i < boolArr.length; ++i) {
			boolArr[i] = parseBooleans(strArr[i]);
		}
		return boolArr;
	}
	
	public static int[] parseIntList(String string) {
		// Splits on commas only, with no trimming. Integer.parseInt rejects surrounding spaces,
		// and an empty string gives one empty element that also fails to parse.
		String[] list = string.split(",");
		int[] intList = new int[list.length];
		for (int i = 0; i < intList.length; i++) {
			intList[i] = Integer.parseInt(list[i]);
		}
		return intList;
	}
	
	public static double[] parseDoubles(String[] strArr) {
		double[] doubleArr = new double[strArr.length];
		for (int i = 0; i < strArr.length; i++) {
			doubleArr[i] = Double.parseDouble(strArr[i]);
		}
		return doubleArr;
	}
	
	public static double[][] parseDoubles(String[][] strArr) {
		double[][] doubleArr = new double[strArr.length][];
		for (int i = 0; i < doubleArr.length; i++) {
			doubleArr[i] = parseDoubles(strArr[i]);
		}
		return doubleArr;
	}
	
	public static float[] parseFloats(String[] strArr) {
		float[] floatArr = new float[strArr.length];
		for (int i = 0; i < strArr.length; i++) {
			floatArr[i] = Float.parseFloat(strArr[i]);
		}
		return floatArr;
	}
	
	/**
	 * The values are from, from + increment, and so on. to is included when to - from is an exact
	 * multiple of increment, and a negative count becomes an empty array. Example: range(0, 1, 4)
	 * gives [0, 1, 2, 3, 4], and range(0, 1, -1) gives an empty array, which subMatrix relies on.
	 */
	public static int[] range(int from, int increment, int to) {
		int nelems;
		if ((to - from) / increment * increment == (to - from)) {
			nelems =  (to - from) / increment + 1;
		} else {
			nelems =  (to - from) / increment;
		}
		nelems = Math.max(0, nelems);
		int[] list = new int[nelems];
		for (int i = 0; i < nelems; i++) {
			list[i] = from + (increment * i);
		}
		return list;
	}
	
	public static double[] range(double from, double increment, double to) {
		int nelems;
		if ((to - from) / increment * increment == (to - from)) {
			nelems = (int) ((to - from) / increment) + 1;
		} else {
			nelems = (int) ((to - from) / increment);
		}
		nelems = Math.max(0, nelems);
		double[] list = new double[nelems];
		for (int i = 0; i < nelems; i++) {
			list[i] = from + (increment * i);
		}
		return list;
	}
	
	/**
	 * Unlike linspace, the last value is computed as from + increment * (n - 1) and may differ
	 * from to by rounding. One element gives [from]. Example: (0, 1, 5) uses an increment of 0.25.
	 */
	public static double[] evenlySpaced(double from, double to, int numelements) {
		double[] list = new double[numelements];
		double increment = (numelements != 1) ? (to - from) / (numelements - 1) : 0;
		for (int i = 0; i < numelements; i++) {
			list[i] = from + (increment * i);
		}
		return list;
	}
	
	public static int[] insert(int[] list, int element, int position) {
		int[] result = new int[list.length + 1];
		
		// position must lie in 0..list.length; list.length appends.
		if (position > 0) {
			System.arraycopy(list, 0, result, 0, position);
		}
		result[position] = element;
		if (list.length - position > 0) {
			System.arraycopy(list, position, result, position + 1, list.length - position);
		}
		
		return result;
	}
	
	public static boolean[] insert(boolean[] list, boolean element, int position) {
		boolean[] result = new boolean[list.length + 1];
		
		if (position > 0) {
			System.arraycopy(list, 0, result, 0, position);
		}
		result[position] = element;
		if (list.length - position > 0) {
			System.arraycopy(list, position, result, position + 1, list.length - position);
		}
		
		return result;
	}
	
	public static double[] insert(double[] list, double element, int position) {
		double[] result = new double[list.length + 1];
		
		if (position > 0) {
			System.arraycopy(list, 0, result, 0, position);
		}
		result[position] = element;
		if (list.length - position > 0) {
			System.arraycopy(list, position, result, position + 1, list.length - position);
		}
		
		return result;
	}
	
	public static int[] insertAll(int[] original, int[] toInsert, int position) {
		// position must lie in 0..original.length; original.length appends.
		int[] result = new int[original.length + toInsert.length];
		
		if (position > 0) {
			System.arraycopy(original, 0, result, 0, position);
		}
		
		for (int i = 0; i < toInsert.length; i++) {
			result[position + i] = toInsert[i];
		}
		
		if (original.length - position > 0) {
			System.arraycopy(original, position, result, position + toInsert.length,
					original.length - position);
		}
		
		return result;
	}
	
	public static boolean[] insertAll(boolean[] original, boolean[] toInsert, int position) {
		boolean[] result = new boolean[original.length + toInsert.length];
		
		if (position > 0) {
			System.arraycopy(original, 0, result, 0, position);
		}
		
		for (int i = 0; i < toInsert.length; i++) {
			result[position + i] = toInsert[i];
		}
		
		if (original.length - position > 0) {
			System.arraycopy(original, position, result, position + toInsert.length,
					original.length - position);
		}
		
		return result;
	}
	
	public static double[] insertAll(double[] original, double[] toInsert, int position) {
		double[] result = new double[original.length + toInsert.length];
		
		if (position > 0) {
			System.arraycopy(original, 0, result, 0, position);
		}
		
		for (int i = 0; i < toInsert.length; i++) {
			result[position + i] = toInsert[i];
		}
		
		if (original.length - position > 0) {
			System.arraycopy(original, position, result, position + toInsert.length,
					original.length - position);
		}
		
		return result;
	}
	
	public static <T> T[] insertAll(T[] original, T[] toInsert, int position) {
		Object[] result = (Object[]) Array.newInstance(original.getClass().getComponentType(),
				original.length + toInsert.length);
		
		if (position > 0) {
			System.arraycopy(original, 0, result, 0, position);
		}
		
		for (int i = 0; i < toInsert.length; i++) {
			result[position + i] = toInsert[i];
		}
		
		if (original.length - position > 0) {
			System.arraycopy(original, position, result, position + toInsert.length,
					original.length - position);
		}
		
		return (T[]) result;
	}
	
	/**
	 * Returns an array longer by toInsert.length. t stands at each listed index of the result, and
	 * the original elements fill the remaining slots in order. The indices refer to the result,
	 * not to the original. Example: original [a, b], t = x and indices [0, 2] give [x, a, x, b].
	 * With no indices a plain copy is returned.
	 */
	public static <T> T[] replaceAt(T[] original, T t, int... toInsert) {
		if (toInsert.length == 0) {
			return Arrays.copyOf(original, original.length);
		}
		
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(original.getClass().getComponentType(),
				original.length + toInsert.length);
		
		// Sorted on a copy so that the caller's index array keeps its order.
		toInsert = copy(toInsert);
		Arrays.sort(toInsert);
		
		int i = 0, j = 0, k = 0;
		
		while (k < toInsert.length) {
			
			if (i == toInsert[k]) {
				result[i] = t;
				k++;
			} else {
				result[i] = original[j];
				j++;
			}
			
			i++;
		}
		
		// Once every listed index is placed, the rest of the original is copied as is.
		while (i < result.length) {
			result[i] = original[j];
			i++;
			j++;
		}
		
		return result;
	}
	
	/**
	 * Pairs a target position (key) with the slot of the new element in the caller's array
	 * (index).
	 */
	private final static class IndexPair {
		int key;
		int index;
		
		IndexPair(int key, int index) {
			this.key = key;
			this.index = index;
		}
		
	}
	
	/**
	 * Arrays.sort on objects is stable, so positions with equal keys keep the order in which they
	 * were given.
	 */
	private static IndexPair[] sortedIndexPairs(int[] keys) {
		
		// Create an association between the keys and the indices
		IndexPair[] sortedIndices = new IndexPair[keys.length];
		
		for (int i = 0; i < keys.length; i++) {
			sortedIndices[i] = new IndexPair(keys[i], i);
		}
		
		// Sort the indices by the keys so that we can traverse the merged array and insert the
		// right values accordingly
		
		Arrays.sort(sortedIndices, new Comparator<IndexPair>() {
			
			@Override
			public int compare(IndexPair o1, IndexPair o2) {
				if (o1.key > o2.key) {
					return 1;
				} else if (o1.key < o2.key) {
					return -1;
				}
				
				return 0;
			}
		});
		
		return sortedIndices;
		
	}
	
	/**
	 * Each positions[k] is an index in the original array before which newElements[k] is placed; a
	 * position equal to original.length appends. Positions must lie in 0..original.length, and
	 * newElements must have at least positions.length entries. Example: original [a, b, c],
	 * newElements [x, y] and positions [3, 0] give [y, a, b, c, x].
	 */
	public static int[] mergeByPositions(int[] original, int[] newElements, int[] positions) {
		
		IndexPair[] sortedIndices = sortedIndexPairs(positions);
		
		int[] result = new int[original.length + positions.length];
		
		int sieveIdx = 0;
		int resultIdx = 0;
		
		// The loop runs one step past the end so that new elements positioned at original.length
		// are still emitted.
		for (int origIdx = 0; origIdx <= original.length; origIdx++) {
			
			// Add elements from the new element list as long as the vector indices specified.
			
			while (sieveIdx < sortedIndices.length) {
				if (sortedIndices[sieveIdx].key == origIdx) {
					result[resultIdx++] = newElements[sortedIndices[sieveIdx].index];
					sieveIdx++;
				} else {
					break;
				}
			}
			
			// Continue with the elements from the original array.
			
			if (origIdx < original.length) {
				result[resultIdx++] = original[origIdx];
				
			}
		}
		
		return result;
	}
	
	public static boolean[] mergeByPositions(boolean[] original, boolean[] newElements,
			int[] positions) {
		
		IndexPair[] sortedIndices = sortedIndexPairs(positions);
		
		boolean[] result = new boolean[original.length + positions.length];
		
		int sieveIdx = 0;
		int resultIdx = 0;
		
		for (int origIdx = 0; origIdx <= original.length; origIdx++) {
			
			// Add elements from the new element list as long as the vector indices specified.
			
			while (sieveIdx < sortedIndices.length) {
				if (sortedIndices[sieveIdx].key == origIdx) {
					result[resultIdx++] = newElements[sortedIndices[sieveIdx].index];
					sieveIdx++;
				} else {
					break;
				}
			}
			
			// Continue with the elements from the original array.
			
			if (origIdx < original.length) {
				result[resultIdx++] = original[origIdx];
				
			}
		}
		
		return result;
	}
	
	
	public static double[] mergeByPositions(double[] original, double[] newElements,
			int[] positions) {
		
		IndexPair[] sortedIndices = sortedIndexPairs(positions);
		
		double[] result = new double[original.length + positions.length];
		
		int sieveIdx = 0;
		int resultIdx = 0;
		
		for (int origIdx = 0; origIdx <= original.length; origIdx++) {
			
			// Add elements from the new element list as long as the vector indices specified.
			
			while (sieveIdx < sortedIndices.length) {
				if (sortedIndices[sieveIdx].key == origIdx) {
					result[resultIdx++] = newElements[sortedIndices[sieveIdx].index];
					sieveIdx++;
				} else {
					break;
				}
			}
			
			// Continue with the elements from the original array.
			
			if (origIdx < original.length) {
				result[resultIdx++] = original[origIdx];
				
			}
		}
		
		return result;
	}
	
	public static <T> T[] mergeByPositions(T[] original, T[] newElements, int[] positions) {
		
		IndexPair[] sortedIndices = sortedIndexPairs(positions);
		
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(original.getClass().getComponentType(),
				original.length + positions.length);
		
		int sieveIdx = 0;
		int resultIdx = 0;
		
		for (int origIdx = 0; origIdx <= original.length; origIdx++) {
			
			// Add elements from the new element list as long as the vector indices specified.
			
			while (sieveIdx < sortedIndices.length) {
				if (sortedIndices[sieveIdx].key == origIdx) {
					result[resultIdx++] = newElements[sortedIndices[sieveIdx].index];
					sieveIdx++;
				} else {
					break;
				}
			}
			
			// Continue with the elements from the original array.
			if (origIdx < original.length) {
				result[resultIdx++] = original[origIdx];
				
			}
		}
		
		return result;
	}
	
	
	/**
	 * The indices must be ascending, distinct and in range. j is the next source index to copy and
	 * k the next free slot in the result. Example: removing indices [1, 3] from [10, 20, 30, 40]
	 * gives [10, 30].
	 */
	public static int[] removeAt(int[] array, int... indices) {
		int[] newArray = new int[array.length - indices.length];
		int j = 0;
		int k = 0;
		for (int i = 0; i < indices.length; i++) {
			if ((indices[i] - j) > 0) {
				System.arraycopy(array, j, newArray, k, indices[i] - j);
			}
			k += (indices[i] - j);
			j = indices[i] + 1;
		}
		if ((array.length - j) > 0) {
			System.arraycopy(array, j, newArray, k, array.length - j);
		}
		return newArray;
	}
	
	public static boolean[] removeAt(boolean[] array, int... indices) {
		boolean[] newArray = new boolean[array.length - indices.length];
		int j = 0;
		int k = 0;
		for (int i = 0; i < indices.length; i++) {
			if ((indices[i] - j) > 0) {
				System.arraycopy(array, j, newArray, k, indices[i] - j);
			}
			k += (indices[i] - j);
			j = indices[i] + 1;
		}
		if ((array.length - j) > 0) {
			System.arraycopy(array, j, newArray, k, array.length - j);
		}
		return newArray;
	}
	
	public static double[] removeAt(double[] array, int... indices) {
		double[] newArray = new double[array.length - indices.length];
		int j = 0;
		int k = 0;
		for (int i = 0; i < indices.length; i++) {
			if ((indices[i] - j) > 0) {
				System.arraycopy(array, j, newArray, k, indices[i] - j);
			}
			k += (indices[i] - j);
			j = indices[i] + 1;
		}
		if ((array.length - j) > 0) {
			System.arraycopy(array, j, newArray, k, array.length - j);
		}
		return newArray;
	}
	
	public static <T> T[] removeAt(T[] array, int index) {
		return removeAt(array, new int[] {index});
	}
	
	public static <T> T[] removeAt(T[] array, int... indices) {
		// An empty array is returned as the same object rather than a copy.
		if (array.length == 0) {
			return array;
		}
		@SuppressWarnings("unchecked")
		T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(),
				array.length - indices.length);
		int j = 0;
		int k = 0;
		for (int i = 0; i < indices.length; i++) {
			if ((indices[i] - j) > 0) {
				System.arraycopy(array, j, newArray, k, indices[i] - j);
			}
			k += (indices[i] - j);
			j = indices[i] + 1;
		}
		if ((array.length - j) > 0) {
			System.arraycopy(array, j, newArray, k, array.length - j);
		}
		return newArray;
	}
	
	/**
	 * Only the first occurrence of each element is removed. The positions are sorted to meet
	 * removeAt's ascending order.
	 */
	public static <T> T[] removeAll(T[] array, T... elems) {
		IntList pos = new IntList();
		for (T elem : elems) {
			int i = indexOf(array, elem);
			if (i >= 0) {
				pos.add(i);
			}
		}
		return removeAt(array, pos.sortedArray());
	}
	
	/**
	 * Returns the elements in [min, max) of an ascending array. When nothing is cut off, the
	 * argument itself is returned. Example: [1, 3, 5, 7] with min 3 and max 7 gives [3, 5].
	 */
	public static int[] elementsBetween(int[] sortedArray, int min, int max) {
		int i;
		int b = 0;
		for (i = 0; i < sortedArray.length; i++) {
			if (sortedArray[i] >= min) {
				break;
			}
			b++;
		}
		for (; i < sortedArray.length; i++) {
			if (sortedArray[i] >= max) {
				break;
			}
		}
		int e = i;
		if ((b == 0) && (e == sortedArray.length)) {
			return sortedArray;
		} else {
			int[] a = new int[e - b];
			System.arraycopy(sortedArray, b, a, 0, e - b);
			return a;
		}
		
	}
	
	/**
	 * Treats the keys as positions in a list from which the ascending positions are removed. Keys
	 * listed in positions are dropped, and every other key moves down by the number of positions
	 * below it. Example: keys {0, 2, 5} with positions [1, 2] become {0, 3}, key 5 moving down by
	 * two.
	 */
	public static <T> void removeKeysAt(Map<Integer, T> map, int[] positions) {
		
		if (map.size() == 0)
			return;
		
		// The keys are copied out and sorted first, because the loop removes and re-inserts
		// entries while it walks them.
		Integer[] keys = map.keySet().toArray(new Integer[0]);
		
		Arrays.sort(keys);
		
		boolean remove;
		
		int i = 0;
		
		for (Integer key : keys) {
			
			remove = false;
			
			// i counts the positions not greater than the current key and only ever grows. This
			// requires both the keys and the positions to be ascending. remove ends up true only
			// when the largest such position equals the key.
			for (int j = i; j < positions.length; j++) {
				if (key >= positions[j]) {
					remove = positions[j] == key;
					i = j + 1;
				} else {
					break;
				}
			}
			
			if (remove) {
				map.remove(key);
			} else if (i > 0) {
				// Keys are processed in ascending order and only move down. A moved key lands
				// above every key already placed and below every key not yet processed, so put
				// never overwrites an entry.
				map.put(key - i, map.remove(key));
			}
		}
	}
	
	/**
	 * The first loop checks for strictly ascending input, which is returned as the same object.
	 * Otherwise a sorted copy with repeats removed is returned. Example: [3, 1, 3] gives [1, 3].
	 */
	public static int[] uniqueSorted(int[] indices) {
		boolean valueAlreadyExists = true;
		for (int i = 1; i < indices.length; i++) {
			if (indices[i - 1] >= indices[i]) {
				valueAlreadyExists = false;
				break;
			}
		}
		if (valueAlreadyExists) {
			return indices;
		}
		
		indices = indices.clone();
		Arrays.sort(indices);
		int numThatAlreadyExist = 0;
		for (int i = 1; i < indices.length; i++) {
			if (indices[i - 1] == indices[i]) {
				numThatAlreadyExist++;
			}
		}
		
		if (numThatAlreadyExist == 0) {
			return indices;
		}
		
		int[] uniqueNodes = new int[indices.length - numThatAlreadyExist];
		uniqueNodes[0] = indices[0];
		int uidx = 1;
		for (int i = 1; i < indices.length; i++) {
			if (indices[i - 1] != indices[i]) {
				uniqueNodes[uidx++] = indices[i];
			}
		}
		
		return uniqueNodes;
		
	}
	
	
	public static int[][] insertRow(int[][] coord, int[] coordVec, int idx) {
		// idx must lie in 0..coord.length. Every row, including the new one, is cloned.
		int[][] res = new int[coord.length + 1][];
		for (int i = 0; i < idx; i++) {
			res[i] = coord[i].clone();
		}
		res[idx] = coordVec.clone();
		for (int i = idx; i < coord.length; i++) {
			res[i + 1] = coord[i].clone();
		}
		return res;
	}
	
	
	public static boolean[][] insertRow(boolean[][] coord, boolean[] coordVec, int idx) {
		boolean[][] res = new boolean[coord.length + 1][];
		for (int i = 0; i < idx; i++) {
			res[i] = coord[i].clone();
		}
		res[idx] = coordVec.clone();
		for (int i = idx; i < coord.length; i++) {
			res[i + 1] = coord[i].clone();
		}
		return res;
		
	}
	
	
	public static double[][] insertRow(double[][] coord, double[] coordVec, int idx) {
		double[][] res = new double[coord.length + 1][];
		for (int i = 0; i < idx; i++) {
			res[i] = coord[i].clone();
		}
		res[idx] = coordVec.clone();
		for (int i = idx; i < coord.length; i++) {
			res[i + 1] = coord[i].clone();
		}
		return res;
		
	}
	
	public static <T> T[][] insertRow(T[][] coord, T[] coordVec, int idx) {
		@SuppressWarnings("unchecked")
		T[][] res = (T[][]) Array.newInstance(coord.getClass().getComponentType(),
				coord.length + 1);
		for (int i = 0; i < idx; i++) {
			res[i] = coord[i].clone();
		}
		res[idx] = coordVec.clone();
		for (int i = idx; i < coord.length; i++) {
			res[i + 1] = coord[i].clone();
		}
		return res;
		
	}
	
	/**
	 * Uses the same placement rule as mergeByPositions, applied to rows. Every row in the result,
	 * original or new, is a clone, so the result shares no row arrays with the inputs.
	 */
	public static int[][] mergeRows(int[][] origCoord, int[][] newCoords, int[] positions) {
		
		int[][] result = new int[origCoord.length + positions.length][];
		IndexPair[] sortedIndices = sortedIndexPairs(positions);
		
		int sieveIdx = 0;
		int resultIdx = 0;
		
		for (int origIdx = 0; origIdx <= origCoord.length; origIdx++) {
			
			// Add elements from the new element list as long as the vector indices specified.
			
			while (sieveIdx < sortedIndices.length) {
				if (sortedIndices[sieveIdx].key == origIdx) {
					result[resultIdx++] = newCoords[sortedIndices[sieveIdx].index].clone();
					sieveIdx++;
				} else {
					break;
				}
			}
			
			// Continue with the elements from the original array.
			
			if (origIdx < origCoord.length) {
				result[resultIdx++] = origCoord[origIdx].clone();
				
			}
		}
		
		return result;
	}
	
	public static double[][] mergeRows(double[][] origCoord, double[][] newCoords, int[] positions) {
		
		double[][] result = new double[origCoord.length + positions.length][];
		IndexPair[] sortedIndices = sortedIndexPairs(positions);
		
		int sieveIdx = 0;
		int resultIdx = 0;
		
		for (int origIdx = 0; origIdx <= origCoord.length; origIdx++) {
			
			// Add elements from the new element list as long as the vector indices specified.
			
			while (sieveIdx < sortedIndices.length) {
				if (sortedIndices[sieveIdx].key == origIdx) {
					result[resultIdx++] = newCoords[sortedIndices[sieveIdx].index].clone();
					sieveIdx++;
				} else {
					break;
				}
			}
			
			// Continue with the elements from the original array.
			
			if (origIdx < origCoord.length) {
				result[resultIdx++] = origCoord[origIdx].clone();
				
			}
		}
		
		return result;
	}
	
	public static boolean[][] mergeRows(boolean[][] origCoord, boolean[][] newCoords,
			int[] positions) {
		
		boolean[][] result = new boolean[origCoord.length + positions.length][];
		IndexPair[] sortedIndices = sortedIndexPairs(positions);
		
		int sieveIdx = 0;
		int resultIdx = 0;
		
		for (int origIdx = 0; origIdx <= origCoord.length; origIdx++) {
			
			// Add elements from the new element list as long as the vector indices specified.
			
			while (sieveIdx < sortedIndices.length) {
				if (sortedIndices[sieveIdx].key == origIdx) {
					result[resultIdx++] = newCoords[sortedIndices[sieveIdx].index].clone();
					sieveIdx++;
				} else {
					break;
				}
			}
			
			// Continue with the elements from the original array.
			
			if (origIdx < origCoord.length) {
				result[resultIdx++] = origCoord[origIdx].clone();
				
			}
		}
		
		return result;
	}
	
	public static String[][] mergeRows(String[][] origCoord, String[][] newCoords, int[] positions) {
		
		String[][] result = new String[origCoord.length + positions.length][];
		IndexPair[] sortedIndices = sortedIndexPairs(positions);
		
		int sieveIdx = 0;
		int resultIdx = 0;
		
		for (int origIdx = 0; origIdx <= origCoord.length; origIdx++) {
			
			// Add elements from the new element list as long as the vector indices specified.
			
			while (sieveIdx < sortedIndices.length) {
				if (sortedIndices[sieveIdx].key == origIdx) {
					result[resultIdx++] = newCoords[sortedIndices[sieveIdx].index].clone();
					sieveIdx++;
				} else {
					break;
				}
			}
			
			// Continue with the elements from the original array.
			
			if (origIdx < origCoord.length) {
				result[resultIdx++] = origCoord[origIdx].clone();
				
			}
		}
		
		return result;
	}
	
	
	public static int[][] replaceRow(int[][] coord, int[] coordVec, int row) {
		int[][] res = new int[coord.length][];
		for (int i = 0; i < coord.length; i++) {
			if (i == row) {
				res[i] = coordVec.clone();
			} else {
				res[i] = coord[i].clone();
			}
		}
		return res;
	}
	
	public static double[][] replaceRow(double[][] coord, double[] coordVec, int row) {
		double[][] res = new double[coord.length][];
		for (int i = 0; i < coord.length; i++) {
			if (i == row) {
				res[i] = coordVec.clone();
			} else {
				res[i] = coord[i].clone();
			}
		}
		return res;
	}
	
	public static boolean[][] replaceRow(boolean[][] coord, boolean[] coordVec, int row) {
		boolean[][] res = new boolean[coord.length][];
		for (int i = 0; i < coord.length; i++) {
			if (i == row) {
				res[i] = coordVec.clone();
			} else {
				res[i] = coord[i].clone();
			}
		}
		return res;
	}
	
	public static String[][] replaceRow(String[][] coord, String[] coordVec, int row) {
		String[][] res = new String[coord.length][];
		for (int i = 0; i < coord.length; i++) {
			if (i == row) {
				res[i] = coordVec.clone();
			} else {
				res[i] = coord[i].clone();
			}
		}
		return res;
	}
	
	public static int[][] replaceRows(int[][] origCoord, int[][] newCoords, int[] positions) {
		
		// Rows are cloned first, then positions[i] is replaced by a clone of newCoords[i]. If a
		// position repeats, the last replacement wins.
		int[][] result = new int[origCoord.length][];
		
		for (int i = 0; i < origCoord.length; i++) {
			result[i] = origCoord[i].clone();
		}
		
		for (int i = 0; i < positions.length; i++) {
			result[positions[i]] = newCoords[i].clone();
		}
		
		return result;
	}
	
	public static double[][] replaceRows(double[][] origCoord, double[][] newCoords,
			int[] positions) {
		
		double[][] result = new double[origCoord.length][];
		
		for (int i = 0; i < origCoord.length; i++) {
			result[i] = origCoord[i].clone();
		}
		
		for (int i = 0; i < positions.length; i++) {
			result[positions[i]] = newCoords[i].clone();
		}
		
		return result;
	}
	
	public static boolean[][] replaceRows(boolean[][] origCoord, boolean[][] newCoords,
			int[] positions) {
		
		boolean[][] result = new boolean[origCoord.length][];
		
		for (int i = 0; i < origCoord.length; i++) {
			result[i] = origCoord[i].clone();
		}
		
		for (int i = 0; i < positions.length; i++) {
			result[positions[i]] = newCoords[i].clone();
		}
		
		return result;
	}
	
	public static String[][] replaceRows(String[][] origCoord, String[][] newCoords,
			int[] positions) {
		
		String[][] result = new String[origCoord.length][];
		
		for (int i = 0; i < origCoord.length; i++) {
			result[i] = origCoord[i].clone();
		}
		
		for (int i = 0; i < positions.length; i++) {
			result[positions[i]] = newCoords[i].clone();
		}
		
		return result;
	}
	
	
	
	
	
	public static int[][] replaceColumn(int[][] array, int[] vector, int column) {
		// Makes a round trip through transpose, which takes the column count from the first row,
		// so the matrix must have at least one row.
		return transpose(replaceRow(transpose(array), vector, column));
	}
	
	public static double[][] replaceColumn(double[][] array, double[] vector, int column) {
		return transpose(replaceRow(transpose(array), vector, column));
	}
	
	public static boolean[][] replaceColumn(boolean[][] array, boolean[] vector, int column) {
		return transpose(replaceRow(transpose(array), vector, column));
	}
	
	public static String[][] replaceColumn(String[][] array, String[] vector, int column) {
		return transpose(replaceRow(transpose(array), vector, column));
	}
	
	public static int[][] replaceColumns(int[][] origCoord, int[][] newCoords, int[] positions) {
		return transpose(replaceRows(transpose(origCoord), newCoords, positions));
	}
	
	public static double[][] replaceColumns(double[][] origCoord, double[][] newCoords,
			int[] positions) {
		return transpose(replaceRows(transpose(origCoord), newCoords, positions));
	}
	
	public static boolean[][] replaceColumns(boolean[][] origCoord, boolean[][] newCoords,
			int[] positions) {
		return transpose(replaceRows(transpose(origCoord), newCoords, positions));
	}
	
	public static String[][] replaceColumns(String[][] origCoord, String[][] newCoords,
			int[] positions) {
		return transpose(replaceRows(transpose(origCoord), newCoords, positions));
	}
	
	/**
	 * Checks if all elements of this array are equal to another array's elements with a tolerance
	 * relative to the largest absolute value in the arrays.
	 * 
	 * @param b
	 *            the array to compare to
	 * @param tol
	 *            the maximum allowed difference between the elements of this array divided by the
	 *            maximum absolute value of the arrays
	 * @param debug
	 *            indicates if debug print should be printed
	 * @return <code>true</code> if max(abs(a - b)) / max(abs(a), abs(b)) <= <code>tol</code>,
	 *         <code>false</code> if there is a difference between the arrays greater than
	 *         <code>tol</code>.
	 */
	public static boolean equalsRel(double[] a, double[] b, double tol, boolean debug) {
		
		// Example: a = [1, 2] and b = [1, 2.1] give a scale of 2.1 and a worst relative difference
		// of 0.1 / 2.1, about 0.048.
		if (a == b) {
			return true;
		}
		
		if ((a == null) || (b == null) || (a.length != b.length)) {
			return false;
		}
		
		double relativeDifference, max = Math.max(Math.max(Math.abs(min(a)), Math.abs(max(a))),
				Math.max(Math.abs(min(b)), Math.abs(max(b))));
		
		// Both arrays are all zero; returning here avoids dividing by zero below.
		if (max == 0) {
			return true;
		}
		
		double worst = 0;
		for (int i = 0; i < a.length; i++) {
			relativeDifference = Math.abs(a[i] - b[i]) / max;
			worst = Math.max(worst, relativeDifference);
		}
		
		boolean breturnvalue = (worst <= tol);
		
		if (debug && !breturnvalue) {
			System.out.println("equalsRel with tolerance " + tol
					+ " failed with a maximum difference: " + worst);
		}
		
		return breturnvalue;
	}
	
	public static boolean equalsAbs(double[] a, double[] b, double tol, boolean debug) {
		
		if (a == b) {
			return true;
		}
		
		if ((a == null) || (b == null) || (a.length != b.length)) {
			return false;
		}
		
		double worst = 0;
		for (int i = 0; i < a.length; i++) {
			worst = Math.max(worst, Math.abs(a[i] - b[i]));
		}
		
		boolean breturnvalue = (worst <= tol);
		
		if (debug && !breturnvalue) {
			System.out.println("equalsAbs with tolerance " + tol
					+ " failed with a maximum difference: " + worst);
		}
		
		return breturnvalue;
	}
	
	/**
	 * Checks if two values are equal within an absolute tolerance. Two NaN values count as equal.
	 * 
	 * @param tol
	 *            the maximum allowed absolute difference.
	 * @return <code>true</code> if the absolute value of y - x <= <code>tol</code>,
	 *         <code>false</code> otherwise.
	 */
	public static boolean equalsWithin(double x, double y, double tol) {
		// x == y is tested first because for equal infinities x - y is NaN, which would fail the
		// tolerance test.
		return x == y || Math.abs(x - y) <= tol || (Double.isNaN(x) && Double.isNaN(y));
	}
	
	/**
	 * Checks if all elements of this array are equal to another array's elements with a
	 * tolerance.
	 * 
	 * @param b
	 *            the array to compare to.
	 * @param tol
	 *            the maximum allowed absolute difference.
	 * @return <code>true</code> if the absolute value of b[i] - a[i] <= <code>tol</code> for all i,
	 *         <code>false</code> otherwise.
	 */
	public static boolean equalsWithin(double[] a, double[] b, double tol) {
		if (a == b) {
			return true;
		}
		
		if ((a == null) || (b == null) || (a.length != b.length)) {
			return false;
		}
		
		for (int i = 0; i < a.length; i++) {
			if (!equalsWithin(a[i], b[i], tol)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Checks if all elements of this array are equal to another array's elements with a
	 * tolerance.
	 * 
	 * @param b
	 *            the array to compare to.
	 * @param tol
	 *            the maximum allowed absolute difference.
	 * @return <code>true</code> if the absolute value of b[i][j] - a[i][j] <= <code>tol</code> for
	 *         all i and j, <code>false</code> otherwise.
	 */
	public static boolean equalsWithin(double[][] a, double[][] b, double tol) {
		if (a == b) {
			return true;
		}
		
		if ((a == null) || (b == null) || (a.length != b.length)) {
			return false;
		}
		
		for (int i = 0; i < a.length; i++) {
			if (!equalsWithin(a[i], b[i], tol)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Checks if all elements of this array are close to another array's elements according to
	 * {@link FlNumberUtil#isClose}.
	 * 
	 * @param b
	 *            the array to compare to.
	 * @param tol
	 *            the tolerance passed on to the element comparison.
	 * @return <code>true</code> if all elements are close, <code>false</code> otherwise.
	 */
	public static boolean equalsWithinTolerance(double[] a, double[] b, double tol) {
		if (a == b) {
			return true;
		}
		
		if ((a == null) || (b == null) || (a.length != b.length)) {
			return false;
		}
		
		for (int i = 0; i < a.length; i++) {
			if (!FlNumberUtil.isClose(a[i], b[i], tol)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Checks if all elements of this matrix are close to another matrix's elements according to
	 * {@link FlNumberUtil#isClose}.
	 * 
	 * @param b
	 *            the matrix to compare to.
	 * @param tol
	 *            the tolerance passed on to the element comparison.
	 * @return <code>true</code> if all elements are close, <code>false</code> otherwise.
	 */
	public static boolean equalsWithinTolerance(double[][] a, double[][] b, double tol) {
		if (a == b) {
			return true;
		}
		
		if ((a == null) || (b == null) || (a.length != b.length)) {
			return false;
		}
		
		for (int i = 0; i < a.length; i++) {
			if (!equalsWithinTolerance(a[i], b[i], tol)) {
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Checks if the largest absolute difference between the elements of two arrays reaches a
	 * tolerance.
	 * 
	 * @param b
	 *            the array to compare to
	 * @param tol
	 *            the minimum required absolute difference
	 * @param debug
	 *            indicates if debug print should be printed
	 * @return <code>true</code> if max(abs(a - b)) >= <code>tol</code>, <code>false</code>
	 *         otherwise.
	 */
	public static boolean notEqualsAbs(double[] a, double[] b, double tol, boolean debug) {
		
		if (a == b) {
			return 0 >= tol;
		}
		
		if ((a == null) || (b == null) || (a.length != b.length)) {
			return false;
		}
		
		double worst = 0;
		for (int i = 0; i < a.length; i++) {
			worst = Math.max(worst, Math.abs(a[i] - b[i]));
		}
		
		boolean breturnvalue = (worst >= tol);
		
		if (debug && !breturnvalue) {
			System.out.println("notEqualsAbs with tolerance " + tol
					+ " failed with a maximum difference: " + worst);
		}
		
		return breturnvalue;
	}
	
	/*
	 * Find the element values present in a that are not present in b
	 *
	 * Both arrays are allowed to hold elements in any order.
	 */
	public static int[] difference(int[] a, int[] b) {
		
		// Elements of a keep their order and repeats. With b empty, a itself is returned.
		if (b.length == 0) {
			return a;
		}
		
		HashSet<Integer> lookup = new HashSet<Integer>(b.length);
		for (int valB : b) {
			lookup.add(valB);
		}
		
		IntList valuesInA = new IntList(a.length);
		for (int valA : a) {
			if (!lookup.contains(valA)) {
				valuesInA.add(valA);
			}
		}
		
		return valuesInA.toArray();
	}
	
	public static <T> T[] difference(T[] a, T[] b) {
		
		if (b.length == 0) {
			return a;
		}
		
		HashSet<T> lookup = new HashSet<>(b.length);
		for (T valB : b) {
			lookup.add(valB);
		}
		
		List<T> valuesInA = new ArrayList<>();
		for (T valA : a) {
			if (!lookup.contains(valA)) {
				valuesInA.add(valA);
			}
		}
		
		@SuppressWarnings("unchecked")
		T[] empty = (T[]) Array.newInstance(a.getClass().getComponentType(), valuesInA.size());
		return valuesInA.toArray(empty);
	}
	
	public static <T> int[] mismatchIndices(T[] a, T[] b) {
		
		List<Integer> indices = new ArrayList<>();
		
		// Only the common prefix is compared, and the elements of a must be non-null.
		for (int i = 0; i < a.length && i < b.length; ++i) {
			if (!a[i].equals(b[i])) {
				indices.add(i);
			}
		}
		
		int[] indicesArray = new int[indices.size()];
		
		for (int i = 0; i < indices.size(); ++i) {
			indicesArray[i] = indices.get(i);
		}
		
		return indicesArray;
	}
	
	/*
	 * Find the element values present in both a and b
	 *
	 * Both arrays are allowed to hold elements in any order.
	 */
	public static int[] intersection(int[] a, int[] b) {
		
		// Elements of a that occur in b keep their order and their repeats from a.
		if ((b.length == 0) || (a.length == 0)) {
			return new int[0];
		}
		
		HashSet<Integer> lookup = new HashSet<Integer>(b.length);
		for (int valB : b) {
			lookup.add(valB);
		}
		
		IntList valuesInA = new IntList(a.length);
		for (int valA : a) {
			if (lookup.contains(valA)) {
				valuesInA.add(valA);
			}
		}
		
		return valuesInA.toArray();
	}
	
	public static <T> T[] intersection(T[] a, T[] b) {
		
		if ((b.length == 0) || (a.length == 0)) {
			@SuppressWarnings("unchecked")
			T[] empty = (T[]) Array.newInstance(a.getClass().getComponentType(), 0);
			return empty;
		}
		
		HashSet<T> lookup = new HashSet<>(b.length);
		for (T valB : b) {
			lookup.add(valB);
		}
		
		List<T> valuesInA = new ArrayList<>(a.length);
		for (T valA : a) {
			if (lookup.contains(valA)) {
				valuesInA.add(valA);
			}
		}
		
		@SuppressWarnings("unchecked")
		T[] empty = (T[]) Array.newInstance(a.getClass().getComponentType(), valuesInA.size());
		return valuesInA.toArray(empty);
	}
	
	public static boolean intersects(int[] a, int[] b) {
		
		if ((b.length == 0) || (a.length == 0)) {
			return false;
		}
		
		HashSet<Integer> lookup = new HashSet<Integer>(b.length);
		for (int valB : b) {
			lookup.add(valB);
		}
		
		for (int valA : a) {
			if (lookup.contains(valA)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static <T> boolean intersects(T[] a, T[] b) {
		
		if ((a.length == 0) || (b.length == 0)) {
			return false;
		}
		
		// Sized for HashMap's default load factor of 0.75 so that adding all of b never triggers a
		// resize.
		HashSet<T> lookup = new HashSet<>((int) (b.length / 0.75) + 1);
		Collections.addAll(lookup, b);
		
		for (T valA : a) {
			if (lookup.contains(valA)) {
				return true;
			}
		}
		
		return false;
	}
	
	/*
	* Check if 2d array is regular. I.e. all rows have same length
	*/
	public static boolean isRegular(double[][] array) {
		// A null first row sets the column count to -1, so every row must then be null. Otherwise
		// any null row makes the array irregular.
		if ((array == null) || array.length == 0) {
			return true;
		}

		final int columns = array[0] == null ? -1 : array[0].length;
		for (double[] row : array) {
			if (row == null) {
				if (columns != -1) {
					return false;
				}
			} else {
				if (row.length != columns) {
					return false;
				}
			}
		}
		return true;
	}
	
	/*
	 * Check if 2d array is regular. I.e. all rows have same length
	 */
	public static <T> boolean isRegular(T[][] array) {
		if ((array == null) || array.length == 0) {
			return true;
		}
		
		final int columns = array[0] == null ? -1 : array[0].length;
		for (T[] row : array) {
			if (row == null) {
				if (columns != -1) {
					return false;
				}
			} else {
				if (row.length != columns) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	
	public static int[] union(int[] a, int[] b) {
		
		// The order follows HashSet iteration, not input order, and repeats collapse.
		HashSet<Integer> valueSet = new HashSet<Integer>(a.length + b.length);
		
		for (int valA : a) {
			valueSet.add(valA);
		}
		
		for (int valB : b) {
			valueSet.add(valB);
		}
		
		int[] valuesUnion = new int[valueSet.size()];
		int i = 0;
		for (int value : valueSet) {
			valuesUnion[i++] = value;
		}
		
		return valuesUnion;
	}
	
	public static <T> T[] union(T[] a, T[] b) {
		
		HashSet<T> valueSet = new HashSet<>(a.length + b.length);
		
		for (T valA : a) {
			valueSet.add(valA);
		}
		
		for (T valB : b) {
			valueSet.add(valB);
		}
		
		return valueSet.toArray(
				(T[]) Array.newInstance(a.getClass().getComponentType(), valueSet.size()));
	}
	
	
	/* Copy a double array into a float array
	 */
	public static float[] toFloats(double[] array) {
		
		float[] floatArray = new float[array.length];
		for (int i = 0; i < array.length; ++i) {
			// Narrowing to float: doubles beyond the float range become infinities, and very small
			// ones may become zero.
			floatArray[i] = (float) array[i];
		}
		return floatArray;
	}

	/* Copy a double matrix into a float matrix
	 */
	public static float[][] toFloats(double[][] matrix) {
		
		float[][] floatMatrix = new float[matrix.length][];
		for (int i = 0; i < matrix.length; i++) {
			floatMatrix[i] = toFloats(matrix[i]);
		}
		return floatMatrix;
	}	
	
	/* Copy a boxed double array into a primitive double array
	 */
	public static double[] toDoubles(Double[] oArray) {
		
		double[] primitiveArray = new double[oArray.length];
		for (int i = 0; i < oArray.length; ++i) {
			primitiveArray[i] = oArray[i];
		}
		return primitiveArray;
	}
	
	
	
	/* Copy a boxed int array into a primitive int array
	 */
	public static int[] toIntArray(Integer[] oArray) {
		
		int[] primitiveArray = new int[oArray.length];
		for (int i = 0; i < oArray.length; ++i) {
			primitiveArray[i] = oArray[i];
		}
		return primitiveArray;
	}
	
	
	/**
	 * Get the value of array that is closest to value.
	 * 
	 * @param array
	 *            The array with values to look through.
	 * @param value
	 *            The value to be close to.
	 * @return The value in array closest to value.
	 */
	public static double nearest(double[] array, double value) {
		
		// The array must be sorted ascending, since it is searched with Arrays.binarySearch. A
		// miss returns -(insertion point) - 1, so -1 means below the first element and a value
		// below -length means above the last. Inside the range, insertion point p = -absIdx - 1
		// has neighbours p - 1 and p, and a tie goes to the upper one. Example: [1, 4, 6] with
		// value 5 gives -3; the neighbours 4 and 6 are equally distant, so 6 is returned. An empty
		// or null array gives positive infinity.
		if ((array == null) || (array.length == 0)) {
			return Double.POSITIVE_INFINITY;
		} else if (array.length == 1) {
			return array[0];
		}
		
		int absIdx = Arrays.binarySearch(array, value);
		
		// If the value was not found in the array, check if we are above or below the
		// bounds.
		
		if (absIdx >= 0) {
			return array[absIdx];
		} else if (absIdx == -1) {
			return array[0];
		} else if (-absIdx > array.length) {
			return array[array.length - 1];
		}
		
		// If the value was inside the bounds but not found then take the array value
		// that is closest
		// on either side of the value.
		
		double before = array[-absIdx - 2];
		double after = array[-absIdx - 1];
		
		if ((value - before) < (after - value)) {
			return before;
		} else {
			return after;
		}
		
	}
	
	/**
	 * Get the index of the value in array that is closest to value.
	 * 
	 * @param array
	 *            The array with values to look through.
	 * @param value
	 *            The value to be close to.
	 * @return The index of the value closest to value.
	 */
	public static int nearestIndex(double[] array, double value) {
		
		// Uses the same search as nearest but returns the index. An empty or null array gives -1,
		// and a tie picks the upper index.
		if ((array == null) || (array.length == 0)) {
			return -1;
		} else if (array.length == 1) {
			return 0;
		}
		
		int absIdx = Arrays.binarySearch(array, value);
		
		// If the value was not found in the array, check if we are above or below the
		// bounds.
		
		if (absIdx >= 0) {
			return absIdx;
		} else if (absIdx == -1) {
			return 0;
		} else if (-absIdx > array.length) {
			return array.length - 1;
		}
		
		// If the value was inside the bounds but not found then take the array value
		// that is closest
		// on either side of the value.
		
		if ((value - array[-absIdx - 2]) < (array[-absIdx - 1] - value)) {
			return -absIdx - 2;
		} else {
			return -absIdx - 1;
		}
		
	}
	
	/**
	 * Returns <code>true</code> if and only if at least one element in this array is <code>true</code>
	 * .
	 * 
	 * @param arr
	 *            a boolean array.
	 * @return <code>true</code> if and only if at least one element in this array is
	 *         <code>true</code>.
	 */
	public static boolean any(boolean[] arr) {
		for (boolean b : arr) {
			if (b) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds the indices of the entries that match the specified value.
	 * 
	 * @param array
	 *            The array to search.
	 * @param value
	 *            The value to find.
	 * @return An integer array with indices of found entries. If none is found, an empty array is
	 *         returned.
	 */
	public static int[] indicesOf(boolean[] array, boolean value) {
		IntList indices = new IntList();
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) {
				indices.add(i);
			}
		}
		return indices.toArray();
	}
	
	
	/**
	 * Returns the sorted distinct values; the argument is left untouched.
	 */
	
	public static double[] unique(double[] values) {
		
		// Returns the argument itself for null or fewer than two elements. After sorting, distinct
		// values are compacted to the front, with uidx as the next write slot. Because the
		// comparison is ==, 0.0 and -0.0 count as one value, while every NaN is kept separately.
		if ((values == null) || (values.length < 2)) {
			return values;
		}
		
		double[] tmp = new double[values.length];
		System.arraycopy(values, 0, tmp, 0, values.length);
		
		Arrays.sort(tmp);
		
		int uidx = 1;
		double prev = tmp[0];
		
		for (int i = 1; i < tmp.length; i++) {
			
			if (tmp[i] != prev) {
				tmp[uidx++] = tmp[i];
				prev = tmp[i];
			}
		}
		
		if (uidx < tmp.length) {
			double[] unique = new double[uidx];
			System.arraycopy(tmp, 0, unique, 0, uidx);
			return unique;
		} else {
			return tmp;
		}
		
	}
	
	
	/**
	 * Returns the sorted distinct values; the argument is left untouched.
	 */
	public static int[] unique(int[] values) {
		
		if ((values == null) || (values.length < 2)) {
			return values;
		}
		
		int[] tmp = new int[values.length];
		System.arraycopy(values, 0, tmp, 0, values.length);
		
		Arrays.sort(tmp);
		
		int uidx = 1;
		int prev = tmp[0];
		
		for (int i = 1; i < tmp.length; i++) {
			
			if (tmp[i] != prev) {
				tmp[uidx++] = tmp[i];
				prev = tmp[i];
			}
		}
		
		if (uidx < tmp.length) {
			int[] unique = new int[uidx];
			System.arraycopy(tmp, 0, unique, 0, uidx);
			return unique;
		} else {
			return tmp;
		}
	}
	
	
	/**
	 * Returns the sorted distinct values; the argument is left untouched.
	 */
	public static String[] unique(String[] values) {
		
		// Elements must be non-null, since they are sorted and compared with equals.
		if ((values == null) || (values.length < 2)) {
			return values;
		}
		
		String[] tmp = new String[values.length];
		System.arraycopy(values, 0, tmp, 0, values.length);
		
		Arrays.sort(tmp);
		
		int uidx = 1;
		String prev = tmp[0];
		
		for (int i = 1; i < tmp.length; i++) {
			
			if (!tmp[i].equals(prev)) {
				tmp[uidx++] = tmp[i];
				prev = tmp[i];
			}
		}
		
		if (uidx < tmp.length) {
			String[] unique = new String[uidx];
			System.arraycopy(tmp, 0, unique, 0, uidx);
			return unique;
		} else {
			return tmp;
		}
	}
	
	
	/**
	 * @param values
	 *            the values to filter
	 * @return the values in their original order, where elements that appear multiple times are
	 *         kept only at their first occurrence
	 */
	public static int[] removeDuplicatesKeepFirst(final int[] values) {
		
		// Keeps the first occurrence of each value in the original order. Example: [3, 1, 3, 2, 1]
		// gives [3, 1, 2]. Input without repeats is returned as the same object.
		if ((values == null) || (values.length < 2)) {
			return values;
		}
		
		// Sort the values, but leave the argument untouched.
		int[] copy = new int[values.length];
		System.arraycopy(values, 0, copy, 0, values.length);
		Arrays.sort(copy);
		
		// Shift all unique values to the left and collect the duplicated ones
		int index = 1;
		int prevValue = copy[0];
		IntList duplicates = new IntList();
		// index ends as the number of distinct values, which is the length of the result.
		// duplicates receives one entry for each extra copy of a value.
		for (int i = 1; i < copy.length; i++) {
			if (copy[i] != prevValue) {
				copy[index] = copy[i];
				index++;
				prevValue = copy[i];
			} else {
				duplicates.add(copy[i]);
			}
		}
		
		// If there were duplicate values, keep only the first occurrence of each duplicated value
		// while walking through the original array
		if (index < copy.length) {
			int[] uniqueSorted = unique(duplicates.toArray());
			int[] uniqueArray = new int[uniqueSorted.length];
			for (int i = 0; i < uniqueArray.length; i++) {
				uniqueArray[i] = 0;
			}
			int[] result = new int[index];
			int idx = 0;
			// Values that were never repeated are always copied. A repeated value is copied only
			// on its first visit, after which its flag in uniqueArray is set.
			for (int i = 0; i < values.length; i++) {
				int uniqueIndex = Arrays.binarySearch(uniqueSorted, values[i]);
				if ((uniqueIndex < 0) || (uniqueArray[uniqueIndex] == 0)) {
					// Only add every element if it has not appeared before
					result[idx] = values[i];
					idx++;
					if ((uniqueIndex >= 0) && (uniqueArray[uniqueIndex] == 0)) {
						uniqueArray[uniqueIndex] = 1;
					}
				}
			}
			
			return result;
		}
		
		return values;
	}
	
	
	/**
	 * @param values
	 *            the values to filter
	 * @return the values in their original order, where elements that appear multiple times are
	 *         kept only at their first occurrence
	 */
	public static double[] removeDuplicatesKeepFirst(final double[] values) {
		
		if ((values == null) || (values.length < 2)) {
			return values;
		}
		
		// Sort the values, but leave the argument untouched.
		double[] copy = new double[values.length];
		System.arraycopy(values, 0, copy, 0, values.length);
		Arrays.sort(copy);
		
		// Shift all unique values to the left and collect the duplicated ones
		int index = 1;
		double prevValue = copy[0];
		DoubleList duplicates = new DoubleList();
		for (int i = 1; i < copy.length; i++) {
			if (copy[i] != prevValue) {
				copy[index] = copy[i];
				index++;
				prevValue = copy[i];
			} else {
				duplicates.add(copy[i]);
			}
		}
		
		// If there were duplicate values, keep only the first occurrence of each duplicated value
		// while walking through the original array
		if (index < copy.length) {
			double[] uniqueSorted = unique(duplicates.toArray());
			double[] uniqueArray = new double[uniqueSorted.length];
			for (int i = 0; i < uniqueArray.length; i++) {
				uniqueArray[i] = 0;
			}
			double[] result = new double[index];
			int idx = 0;
			for (int i = 0; i < values.length; i++) {
				int uniqueIndex = Arrays.binarySearch(uniqueSorted, values[i]);
				if ((uniqueIndex < 0) || (uniqueArray[uniqueIndex] == 0)) {
					// Only add every element if it has not appeared before
					result[idx] = values[i];
					idx++;
					if ((uniqueIndex >= 0) && (uniqueArray[uniqueIndex] == 0)) {
						uniqueArray[uniqueIndex] = 1;
					}
				}
			}
			
			return result;
		}
		
		return values;
	}
	
	/**
	 * @param values
	 *            the values to filter
	 * @return the values in their original order, where elements that appear multiple times are
	 *         kept only at their first occurrence
	 */
	public static String[] removeDuplicatesKeepFirst(final String[] values) {
		
		if ((values == null) || (values.length < 2)) {
			// Elements must be non-null, since they are sorted and compared with equals.
			return values;
		}
		
		// Sort the values, but leave the argument untouched.
		String[] copy = new String[values.length];
		System.arraycopy(values, 0, copy, 0, values.length);
		Arrays.sort(copy);
		
		// Shift all unique values to the left and collect the duplicated ones
		int index = 1;
		String prevValue = copy[0];
		FlStringList duplicates = new FlStringList();
		for (int i = 1; i < copy.length; i++) {
			if (!copy[i].equals(prevValue)) {
				copy[index] = copy[i];
				index++;
				prevValue = copy[i];
			} else {
				duplicates.add(copy[i]);
			}
		}
		
		// If there were duplicate values, keep only the first occurrence of each duplicated value
		// while walking through the original array
		if (index < copy.length) {
			String[] uniqueSorted = unique(duplicates.toArray());
			int[] uniqueArray = new int[uniqueSorted.length];
			for (int i = 0; i < uniqueArray.length; i++) {
				uniqueArray[i] = 0;
			}
			String[] result = new String[index];
			int idx = 0;
			for (int i = 0; i < values.length; i++) {
				int uniqueIndex = Arrays.binarySearch(uniqueSorted, values[i]);
				if ((uniqueIndex < 0) || (uniqueArray[uniqueIndex] == 0)) {
					// Only add every element if it has not appeared before
					result[idx] = values[i];
					idx++;
					if ((uniqueIndex >= 0) && (uniqueArray[uniqueIndex] == 0)) {
						uniqueArray[uniqueIndex] = 1;
					}
				}
			}
			
			return result;
		}
		
		return values;
	}
	
	
	
	/**
	 * Checks all values of the array. Only '0' and infinite values are valid.
	 *
	 * @param arr
	 *            a array containing values to check
	 * @return true if all values in array equal '0' or '+/- infinity'
	 */
	public static boolean allZeroOrInfinite(double[] arr) {
		
		for (int i = 0; i < arr.length; i++) {
			if ((arr[i] != 0) && (arr[i] > -Double.MAX_VALUE) && (arr[i] < Double.MAX_VALUE)) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Checks all values of the array. Only '0' and infinite values are valid.
	 *
	 * @param arr
	 *            a array containing values to check
	 * @return true if all values in array equal '0' or '+/- infinity'
	 */
	public static boolean allZeroOrInfinite(double[][] arr) {
		
		for (int i = 0; i < arr.length; i++) {
			if (!allZeroOrInfinite(arr[i])) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Sums the squares of all the entries in the specified vector.
	 *
	 * @param vector
	 *            The vector to sum the squares of.
	 * @return The sum of the square of all the entries in the vector.
	 */
	public static double sumSquares(double[] vector) {
		double sumSquares = 0.0;
		for (double element : vector) {
			sumSquares += element * element;
		}
		return sumSquares;
	}
	
	/**
	 * Sums the squares of all the entries in the specified matrix.
	 *
	 * @param matrix
	 *            The matrix to sum the squares of.
	 * @return The sum of the square of all the entries in the matrix.
	 */
	public static double sumSquares(double[][] matrix) {
		double sumSquares = 0.0;
		for (double[] row : matrix) {
			sumSquares += sumSquares(row);
		}
		return sumSquares;
	}
	
	/** Returns the items that are instances of the given type. */
	@SuppressWarnings("unchecked")
	public static <T> Iterable<T> filterByType(Iterable<?> items, Class<T> type) {
		Vector<T> result = new Vector<>();
		for (Object item : items) {
			// Class.isInstance is false for null, so null items are dropped.
			if (type.isInstance(item)) {
				result.add((T) item);
			}
		}
		return result;
	}
	
	/**
	 * Compute the cross product between a and b.
	 *
	 * @param a
	 *            First 3D vector.
	 * @param b
	 *            Second 3D vector.
	 * @param out
	 *            Receives the cross product between a and b.
	 */
	public static void crossProductInto(double[] a, double[] b, double[] out) {
		
		// a and b need at least three components. out must not share storage with a or b, since
		// later components read inputs after earlier ones are written.
		out[0] = a[1] * b[2] - b[1] * a[2];
		out[1] = a[2] * b[0] - b[2] * a[0];
		out[2] = a[0] * b[1] - b[0] * a[1];
		
	}
	
	
	/**
	 * Compute the cross product between a and b.
	 *
	 * @param a
	 *            First 3D vector.
	 * @param b
	 *            Second 3D vector.
	 *
	 * @return The cross product between a and b.
	 */
	public static double[] crossProduct(double[] a, double[] b) {
		
		double[] c = new double[3];
		crossProductInto(a, b, c);
		
		return c;
	}
	
	/**
	 * Returns the dot product of two vectors.
	 *
	 * @param a
	 *            a vector.
	 * @param b
	 *            a vector to compute dot product with.
	 * @return the dot product of <code>a</code> and <code>b</code>.
	 */
	public static double dot(double[] a, double[] b) {
		
		int sz = a.length;
		double d = 0.0;
		for (int i = 0; i < sz; i++) {
			d += a[i] * b[i];
		}
		return d;
	}
	
	/**
	 * Returns the dot product of two vectors
	 *
	 * @param a
	 *            a symbolic vector
	 * @param b
	 *            the symbolic vector to compute dot product with.
	 * @return the symbolic representation of the dot product of <code>a</code> and <code>b</code>.
	 */
	public static String dotExpression(String[] a, String[] b) {
		
		int sz = a.length;
		StringBuilder d = new StringBuilder();
		for (int i = 0; i < sz; i++) {
			// Each term is written as "+(a)*(b)", so the result starts with '+'. Example: [x, y]
			// and [1, 2] give "+(x)*(1)+(y)*(2)", and empty vectors give "".
			d.append("+(").append(a[i]).append(")*(").append(b[i]).append(')');
		}
		return d.toString();
	}
	
	/**
	 * Returns the transpose of a matrix.
	 *
	 * @param matrix
	 *            The matrix to transpose.
	 * @return The transpose of <code>matrix</code>
	 */
	public static double[][] transpose(double[][] matrix) {
		// An empty matrix gives an empty result. The column count comes from the first row, so
		// every row must be at least that long; longer rows are cut to it.
		int rows = matrix.length;
		if (rows == 0)
			return new double[0][];
		int columns = matrix[0].length;
		double[][] transposed = new double[columns][rows];
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				transposed[j][i] = matrix[i][j];
		
		return transposed;
	}
	
	/**
	 * Returns the transpose of a matrix.
	 *
	 * @param matrix
	 *            The matrix to transpose.
	 * @return The transpose of <code>matrix</code>
	 */
	public static int[][] transpose(int[][] matrix) {
		int rows = matrix.length;
		// The first row sets the column count, so the matrix must have at least one row.
		int columns = matrix[0].length;
		int[][] transposed = new int[columns][rows];
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				transposed[j][i] = matrix[i][j];
		
		return transposed;
	}
	
	/**
	 * Returns the transpose of a matrix.
	 *
	 * @param matrix
	 *            The matrix to transpose.
	 * @return The transpose of <code>matrix</code>
	 */
	public static boolean[][] transpose(boolean[][] matrix) {
		int rows = matrix.length;
		int columns = matrix[0].length;
		boolean[][] transposed = new boolean[columns][rows];
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				transposed[j][i] = matrix[i][j];
		
		return transposed;
	}
	
	/**
	 * Returns the transpose of a matrix.
	 *
	 * @param matrix
	 *            The matrix to transpose.
	 * @return The transpose of <code>matrix</code>
	 */
	public static String[][] transpose(String[][] matrix) {
		int rows = matrix.length;
		// An empty matrix gives a 0 x 0 result here.
		int columns = rows > 0 ? matrix[0].length : 0;
		String[][] transposed = new String[columns][rows];
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				transposed[j][i] = matrix[i][j];
		
		return transposed;
	}
	
	/**
	 * Returns the transpose of a matrix.
	 *
	 * @param matrix
	 *            The matrix to transpose.
	 * @return The transpose of <code>matrix</code>
	 */
	public static Complex[][] transpose(Complex[][] matrix) {
		int rows = matrix.length;
		int columns = matrix[0].length;
		Complex[][] transposed = new Complex[columns][rows];
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				transposed[j][i] = matrix[i][j];
		
		return transposed;
	}
	
	/**
	 * Returns the transpose of a generic object matrix.
	 *
	 * @param matrix
	 *            The matrix to transpose.
	 * @return The transpose of <code>matrix</code>
	 */
	public static <T> T[][] transpose(T[][] matrix) {
		int rows = matrix.length;
		int columns = matrix[0].length;
		// The element type is read from the runtime class of the matrix, so the result has the
		// same runtime element type as the input.
		T[][] transposed = (T[][]) Array.newInstance(matrix.getClass().getComponentType()
				.getComponentType(), columns, rows);
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				transposed[j][i] = matrix[i][j];
		
		return transposed;
	}
	
	/**
	 * Returns the transpose of a complex conjugated matrix.
	 *
	 * @param matrix
	 *            The matrix to transpose.
	 * @return The transpose of <code>matrix</code>
	 */
	public static Complex[][] transposeConjugate(Complex[][] matrix) {
		int rows = matrix.length;
		int columns = matrix[0].length;
		Complex[][] transposed = new Complex[columns][rows];
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				transposed[j][i] = matrix[i][j].conjugate();
		
		return transposed;
	}
	
	/**
	 * Transposes a 2D array where each row can be of different length. The transposed array of
	 * arrays is NaN padded.
	 *
	 * @param arraysOfArrays
	 * @return The padded transposed 2D array of the input array of arrays (with same length rows)
	 */
	public static double[][] transposePadded(double[][] arraysOfArrays) {
		// The result has as many rows as the longest input row has entries. Entries past the end
		// of a shorter row become NaN. Rows must be non-null. Example: [[1, 2], [3]] gives [[1,
		// 3], [2, NaN]].
		int numRows = arraysOfArrays.length;
		if (numRows == 0)
			return new double[0][];
		
		int transposedNumRows = 0;
		for (double[] array : arraysOfArrays)
			transposedNumRows = Math.max(transposedNumRows, array.length);
		
		double[][] transposed = new double[transposedNumRows][numRows];
		for (int i = 0; i < numRows; i++)
			for (int j = 0; j < transposedNumRows; j++)
				transposed[j][i] = j < arraysOfArrays[i].length ? arraysOfArrays[i][j] : Double.NaN;
		
		return transposed;
	}
	
	/**
	 * Multiplies a matrix by a vector
	 *
	 * @param a
	 *            The matrix to multiply with the vector.
	 * @param b
	 *            The vector to multiply the matrix by.
	 * @return The result of the multiplication.
	 */
	public static double[] multiply(double[][] a, double[] b) {
		int rows = a.length;
		// The column count comes from a's first row, and b must be at least that long.
		int columns = a[0].length;
		double[] multipliedArray = new double[rows];
		for (int i = 0; i < rows; i++) {
			multipliedArray[i] = 0.0;
			for (int j = 0; j < columns; j++) {
				multipliedArray[i] += a[i][j] * b[j];
			}
		}
		
		return multipliedArray;
	}
	
	/**
	 * multiply matrix and vector with symbolic values.
	 *
	 * @param a
	 *            a symbolic matrix.
	 * @param b
	 *            a symbolic vector.
	 * @return the symbolic result of <code>a*b</code> .
	 */
	public static String[] multiplyStrings(String[][] a, String[] b) {
		int rows = a.length;
		int columns = a[0].length;
		String[] symbolicArray = new String[rows];
		for (int i = 0; i < rows; i++) {
			StringBuilder row = new StringBuilder();
			for (int j = 0; j < columns; j++) {
				row.append("+(").append(a[i][j]).append(")*(").append(b[j]).append(')');
			}
			symbolicArray[i] = row.toString();
		}
		
		return symbolicArray;
	}
	
	/**
	 * Returns the dot product between two vectors
	 *
	 * @param a
	 *            a vector.
	 * @param b
	 *            a vector.
	 */
	public static double scalarProduct(double[] a, double[] b) {
		int rows = a.length;
		double result = 0.0;
		for (int i = 0; i < rows; i++) {
			result += a[i] * b[i];
		}
		
		return result;
	}
	
	/**
	 * Add two matrices
	 */
	public static double[][] add(double[][] a, double[][] b) {
		return ArrayUtil.linearCombine(a, 1.0, b, +1.0);
	}
	
	public static double[][] linearCombine(double[][] a, double coefa, double[][] b, double coefb) {
		final int n = a.length;
		// The shape is taken from a and its first row, and b must be at least that size. add uses
		// coefficients 1 and 1, subtract uses 1 and -1.
		final int s = a[0].length;
		double[][] c = new double[n][s];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < s; ++j) {
				c[i][j] = coefa * a[i][j] + coefb * b[i][j];
			}
		}
		return c;
	}
	
	/*
	 * Adds each element in a to the corresponding element in b
	 */
	public static Complex[] addElementwise(Complex[] a, Complex[] b) {
		int rows = a.length;
		Complex[] multipliedArray = new Complex[rows];
		for (int i = 0; i < rows; i++) {
			multipliedArray[i] = a[i].add(b[i]);
		}
		
		return multipliedArray;
	}
	
	/*
	 * Adds each element in a to the corresponding element in b
	 */
	public static Complex[][] addElementwise(Complex[][] a, Complex[][] b) {
		int rows = a.length;
		int columns = a[0].length;
		Complex[][] multipliedMat = new Complex[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				multipliedMat[i][j] = a[i][j].add(b[i][j]);
			}
		}
		
		return multipliedMat;
	}
	
	public static double[][] multiply(double[][] a, double[][] b) {
		
		int rows = a.length;
		// a's column count must equal b's row count. The result is a.length x b[0].length.
		int columns = b[0].length;
		int inner = a[0].length;
		double[][] multipliedMat = new double[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				double sum = 0.0;
				for (int k = 0; k < inner; k++) {
					sum += a[i][k] * b[k][j];
				}
				
				multipliedMat[i][j] = sum;
			}
		}
		
		return multipliedMat;
	}
	
	public static Complex[][] multiply(Complex[][] a, Complex[][] b) {
		
		int rows = a.length;
		int columns = b[0].length;
		int inner = a[0].length;
		Complex[][] multipliedMat = new Complex[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				Complex sum = new Complex(0.0);
				for (int k = 0; k < inner; k++) {
					sum = sum.add(a[i][k].multiply(b[k][j]));
				}
				
				multipliedMat[i][j] = sum;
			}
		}
		
		return multipliedMat;
	}
	
	/**
	 * multiply two matrices with symbolic values.
	 *
	 * @param a
	 *            a symbolic matrix.
	 * @param b
	 *            a symbolic matrix.
	 * @return symbolic representation of <code>a*b</code> .
	 */
	public static String[][] multiplyStrings(String[][] a, String[][] b) {
		
		int rows = a.length;
		int columns = b[0].length;
		int inner = a[0].length;
		String[][] multipliedMat = new String[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				StringBuilder sum = new StringBuilder();
				for (int k = 0; k < inner; k++) {
					sum.append("+(").append(a[i][k]).append(")*(").append(b[k][j]).append(')');
				}
				
				multipliedMat[i][j] = sum.toString();
			}
		}
		
		return multipliedMat;
	}
	
	public static String[][] multiplyStringsBuffer(String[][] a, String[][] b) {
		int rows = a.length;
		int columns = a[0].length;
		int inner = b[0].length;
		String[][] multipliedMat = new String[rows][inner];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < inner; j++) {
				StringBuffer sum = new StringBuffer();
				for (int k = 0; k < columns; k++) {
					sum.append("+(").append(a[i][k]).append(")*(").append(b[k][j]).append(")");
				}
				multipliedMat[i][j] = sum.toString();
			}
		}
		return multipliedMat;
	}
	
	/* Calculate the 'product' of an integer array by multiplying all the elements together. */
	public static int product(int[] array) {
		// An empty array gives 1. Int overflow wraps silently.
		return product(array, 0, array.length);
	}
	
	/* Calculate the 'product' of the elements from index from (inclusive) to toExclusive. */
	public static int product(int[] array, int from, int toExclusive) {
		int result = 1;
		
		for (int i = from; i < toExclusive; i++) {
			result *= array[i];
		}
		
		return result;
	}
	
	public static void scaleInPlace(double[] arr, double s) {
		for (int i = 0; i < arr.length; i++) {
			arr[i] *= s;
		}
	}
	
	public static void scaleInPlace(double[][] arr, double s) {
		for (double[] b : arr) {
			scaleInPlace(b, s);
		}
	}
	
	public static void scaleColumn(double[][] arr, int column, double s) {
		for (double[] b : arr) {
			b[column] *= s;
		}
	}
	
	// matrix subroutines
	public static double[][] multiplyMatrices(double[][] a, double[][] b) {
		int rows = a.length;
		int inner = a[0].length;
		int columns = b[0].length;
		double[][] multipliedMat = new double[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				double sum = 0.0;
				for (int k = 0; k < inner; k++) {
					sum += a[i][k] * b[k][j];
				}
				multipliedMat[i][j] = sum;
			}
		}
		
		return multipliedMat;
		
	}
	
	public static double[] subarray(double[] a, int start, int end) {
		
		double[] result = a;
		
		// When the range covers the whole array, the argument itself is returned rather than a
		// copy.
		if ((start != 0) || (end != a.length)) {
			result = new double[end - start];
			System.arraycopy(a, start, result, 0, end - start);
		}
		
		return result;
	}
	
	public static int[] subarray(int[] a, int start, int end) {
		
		int[] result = a;
		
		if ((start != 0) || (end != a.length)) {
			result = new int[end - start];
			System.arraycopy(a, start, result, 0, end - start);
		}
		
		return result;
	}
	
	public static byte[] subarray(byte[] b, int start, int end) {
		
		byte[] result = b;
		
		if ((start != 0) || (end != b.length)) {
			result = new byte[end - start];
			System.arraycopy(b, start, result, 0, end - start);
		}
		
		return result;
	}
	
	/*
	 * Gather values in an array from the specified indices. E.g. gather([50 60 70], [2 0])
	 * should return [70 50]
	 */
	public static int[] gather(int[] a, int[] indices) {
		int[] result = new int[indices.length];
		for (int i = 0; i < indices.length; i++) {
			result[i] = a[indices[i]];
		}
		return result;
	}
	
	/*
	 * Gather values in an array from the specified indices. E.g. gather([50 60 70], [2 0])
	 * should return [70 50]
	 */
	public static long[] gather(long[] a, int[] indices) {
		long[] result = new long[indices.length];
		for (int i = 0; i < indices.length; i++) {
			result[i] = a[indices[i]];
		}
		return result;
	}
	
	/*
	 * Gather values in an array from the specified indices. E.g. gather([50 60 70], [2 0])
	 * should return [70 50]
	 */
	public static double[] gather(double[] a, int[] indices) {
		double[] result = new double[indices.length];
		for (int i = 0; i < indices.length; i++) {
			result[i] = a[indices[i]];
		}
		return result;
	}
	
	public static <T> T[] subarray(T[] a, int start, int end) {
		
		// Unlike the primitive overloads, this one always returns a new array.
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(a.getClass().getComponentType(), end - start);
		
		System.arraycopy(a, start, result, 0, end - start);
		
		return result;
	}
	
	/*
	 * Gather values in an array from the specified indices. E.g. gather([50 60 70], [2 0])
	 * should return [70 50]
	 */
	public static <T> T[] gather(T[] a, int[] indices) {
		
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(a.getClass().getComponentType(), indices.length);
		
		for (int i = 0; i < indices.length; i++) {
			result[i] = a[indices[i]];
		}
		return result;
	}
	
	public static <T> T[][] subMatrix(T[][] incidence, int[] relevantEdgeIndices,
			int[] relevantNodeIndices) {
		
		// A null index array selects every row or column through range(0, 1, n - 1). With an empty
		// matrix and both index arrays null, the result is null.
		if (relevantEdgeIndices == null) {
			relevantEdgeIndices = ArrayUtil.range(0, 1, incidence.length - 1);
		}
		
		if (relevantNodeIndices == null && incidence.length > 0) {
			relevantNodeIndices = ArrayUtil.range(0, 1, incidence[0].length - 1);
		}
		
		@SuppressWarnings("unchecked")
		T[][] result = relevantNodeIndices != null ? (T[][]) Array.newInstance(incidence.getClass()
				.getComponentType().getComponentType(), relevantEdgeIndices.length,
				relevantNodeIndices.length)
				: null;
				
		for (int i = 0; i < relevantEdgeIndices.length; i++) {
			for (int j = 0; j < relevantNodeIndices.length; j++) {
				result[i][j] = incidence[relevantEdgeIndices[i]][relevantNodeIndices[j]];
			}
		}
		
		return result;
	}
	
	public static double[][] subMatrix(double[][] incidence, int[] relevantEdgeIndices,
			int[] relevantNodeIndices) {
		
		if (relevantEdgeIndices == null) {
			relevantEdgeIndices = ArrayUtil.range(0, 1, incidence.length - 1);
		}
		
		if (relevantNodeIndices == null && incidence.length > 0) {
			relevantNodeIndices = ArrayUtil.range(0, 1, incidence[0].length - 1);
		}
		
		double[][] result = relevantNodeIndices != null ? new double[relevantEdgeIndices.length][relevantNodeIndices.length]
				: null;
				
		for (int i = 0; i < relevantEdgeIndices.length; i++) {
			for (int j = 0; j < relevantNodeIndices.length; j++) {
				result[i][j] = incidence[relevantEdgeIndices[i]][relevantNodeIndices[j]];
			}
		}
		
		return result;
	}
	
	public static int[][] subMatrix(int[][] incidence, int[] relevantEdgeIndices,
			int[] relevantNodeIndices) {
		
		if (relevantEdgeIndices == null) {
			relevantEdgeIndices = ArrayUtil.range(0, 1, incidence.length - 1);
		}
		
		if (relevantNodeIndices == null && incidence.length > 0) {
			relevantNodeIndices = ArrayUtil.range(0, 1, incidence[0].length - 1);
		}
		
		int[][] result = relevantNodeIndices != null ? new int[relevantEdgeIndices.length][relevantNodeIndices.length]
				: null;
				
		for (int i = 0; i < relevantEdgeIndices.length; i++) {
			for (int j = 0; j < relevantNodeIndices.length; j++) {
				result[i][j] = incidence[relevantEdgeIndices[i]][relevantNodeIndices[j]];
			}
		}
		
		return result;
	}
	
	public static boolean[][] subMatrix(boolean[][] incidence, int[] relevantEdgeIndices,
			int[] relevantNodeIndices) {
		
		if (relevantEdgeIndices == null) {
			relevantEdgeIndices = ArrayUtil.range(0, 1, incidence.length - 1);
		}
		
		if (relevantNodeIndices == null && incidence.length > 0) {
			relevantNodeIndices = ArrayUtil.range(0, 1, incidence[0].length - 1);
		}
		
		boolean[][] result = relevantNodeIndices != null ? new boolean[relevantEdgeIndices.length][relevantNodeIndices.length]
				: null;
				
		for (int i = 0; i < relevantEdgeIndices.length; i++) {
			for (int j = 0; j < relevantNodeIndices.length; j++) {
				result[i][j] = incidence[relevantEdgeIndices[i]][relevantNodeIndices[j]];
			}
		}
		
		return result;
	}
	
	public static <T> T[][] subMatrix(T[][] a, int ar, int ae, int ac, int ec) {
		// The bounds are inclusive, rows ar..ae and columns ac..ec, giving (ae - ar + 1) x (ec -
		// ac + 1) entries.
		@SuppressWarnings("unchecked")
		T[][] result = (T[][]) Array.newInstance(a.getClass().getComponentType()
				.getComponentType(), (ae - ar) + 1, (ec - ac) + 1);
				
		int i = 0, j = 0;
		for (int n = ar; n <= ae; n++) {
			j = 0;
			for (int w = ac; w <= ec; w++) {
				result[i][j] = a[n][w];
				j++;
			}
			i++;
		}
		return result;
	}
	
	public static <T> Vector<T> toVector(T[] arr) {
		
		if (arr == null) {
			return null;
		}
		
		if (arr.length == 0) {
			return new Vector<T>(0);
		}
		
		Vector<T> vector = new Vector<T>(arr.length);
		
		for (T t : arr) {
			vector.add(t);
		}
		
		return vector;
	}
	
	
	public static <T> void addAll(Collection<T> coll, T... values) {
		
		if ((coll == null) || (values == null) || (values.length == 0)) {
			return;
		}
		
		Collections.addAll(coll, values);
		
	}
	
	public static void addAll(Collection<Integer> coll, int[] values) {
		
		if ((coll == null) || (values == null) || (values.length == 0)) {
			return;
		}
		
		for (int v : values) {
			coll.add(v);
		}
	}
	
	public static void putKeysWithValue(Map<Integer, Integer> map, int[] keys, int value) {
		
		if ((map == null) || (keys == null) || (keys.length == 0)) {
			return;
		}
		
		for (int k : keys) {
			map.put(k, value);
		}
	}
	
	public static int[] toIntArrayChecked(Integer[] bElems) {
		
		if (bElems == null) {
			return null;
		}
		
		if (bElems.length == 0) {
			return new int[0];
		}
		
		int[] arr = new int[bElems.length];
		
		for (int i = 0; i < bElems.length; ++i) {
			// A null element throws here instead of failing on unboxing.
			if (bElems[i] == null) {
				throw new RuntimeException("Internal error during array transformation.");
			}
			arr[i] = bElems[i];
		}
		
		return arr;
		
	}
	
	public static Integer[] boxInts(int[] prim) {
		
		if (prim == null) {
			return null;
		}
		
		if (prim.length == 0) {
			return new Integer[0];
		}
		
		Integer[] bElems = new Integer[prim.length];
		for (int i = 0; i < prim.length; ++i) {
			bElems[i] = prim[i];
		}
		
		return bElems;
	}
	
	public static double[] toDoubleArrayChecked(Double[] bElems) {
		
		if (bElems == null) {
			return null;
		}
		
		double[] arr = new double[bElems.length];
		
		for (int i = 0; i < bElems.length; ++i) {
			if (bElems[i] == null) {
				throw new RuntimeException("Internal error during array transformation.");
			}
			
			arr[i] = bElems[i];
		}
		
		return arr;
		
	}
	
	public static int[] toIntArrayFromCollection(Collection<Integer> col) {
		
		Integer[] bElems = new Integer[0];
		
		// toArray into an empty array allocates an array of the collection's size. Null elements
		// then throw in toIntArrayChecked.
		bElems = col.toArray(bElems);
		
		return toIntArrayChecked(bElems);
	}
	
	public static double[] toDoubleArray(int[] arr) {
		
		double[] doubleArr = new double[arr.length];
		for (int i = 0; i < arr.length; i++) {
			doubleArr[i] = arr[i];
		}
		
		return doubleArr;
	}
	
	/* Copy a integer matrix into a double matrix
	 */
	public static double[][] toDoubleMatrix(int[][] matrix) {
		if (matrix == null) { // If the array is null we return null too
			return null;
		}
		double[][] doubleMatrix = new double[matrix.length][];
		
		for (int i = 0; i < matrix.length; ++i) {
			if (matrix[i] != null) {
				doubleMatrix[i] = new double[matrix[i].length];
				for (int j = 0; j < matrix[i].length; ++j) {
					doubleMatrix[i][j] = (double) matrix[i][j];
				}
			} else {
				doubleMatrix[i] = null;
			}
		}
		return doubleMatrix;
		
	}
	
	/** Parse double values from strings */
	public static double[] parseDoubleValues(String[] strings) {
		double[] values = new double[strings.length];
		for (int i = 0; i < strings.length; i++) {
			values[i] = Double.parseDouble(strings[i]);
		}
		return values;
	}
	
	/** Parse double matrix from string matrix */
	public static double[][] parseDoubleMatrix(String[][] input) {
		double[][] result = new double[input.length][];
		for (int i = 0; i < input.length; i++) {
			result[i] = ArrayUtil.parseDoubleValues(input[i]);
		}
		return result;
	}
	
	
	public static double[] toDoubles(float[] array) {
		
		double[] doubles = new double[array.length];
		for (int i = 0; i < array.length; ++i) {
			doubles[i] = array[i];
		}
		
		return doubles;
	}
	
	public static double[][] toDoubleMatrix(float[][] array) {
		if (array == null) { // If the array is null we return null too
			return null;
		}
		double[][] doubleMatrix = new double[array.length][];
		
		for (int i = 0; i < array.length; ++i) {
			if (array[i] != null) {
				doubleMatrix[i] = new double[array[i].length];
				for (int j = 0; j < array[i].length; ++j) {
					doubleMatrix[i][j] = array[i][j];
				}
			} else {
				doubleMatrix[i] = null;
			}
		}
		return doubleMatrix;
		
	}
	
	public static int[] toIntArrayUnboxed(Integer[] ints) {
		int[] ia = new int[ints.length];
		
		for (int i = 0; i < ints.length; ++i) {
			ia[i] = ints[i];
		}
		
		return ia;
	}
	
	public static int[] toIntsChecked(double[] arr)
	{
		int[] intArr = new int[arr.length];
		
		for (int i = 0; i < arr.length; i++) {
			// FlNumberUtil.isInt decides which values may be cast. The first rejected value throws
			// an FlException for the whole array.
			if (!FlNumberUtil.isInt(arr[i])) {
				throw new FlException("Array_cannot_be_converted_to_integers");
			} else {
				intArr[i] = (int) arr[i];
			}
		}
		
		return intArr;
	}
	
	/** Parse boolean values from strings */
	public static boolean[] parseBooleanValues(String[] strings) {
		boolean[] values = new boolean[strings.length];
		for (int i = 0; i < strings.length; i++) {
			values[i] = Boolean.parseBoolean(strings[i]);
		}
		return values;
	}
	
	/** Parse boolean matrix from string matrix */
	public static boolean[][] parseBooleanMatrix(String[][] input) {
		boolean[][] result = new boolean[input.length][];
		for (int i = 0; i < input.length; i++) {
			result[i] = ArrayUtil.parseBooleanValues(input[i]);
		}
		return result;
	}
	
	/** Parse integers from strings */
	public static int[] parseIntValues(String[] strings) {
		int[] values = new int[strings.length];
		for (int i = 0; i < strings.length; i++) {
			values[i] = Integer.parseInt(strings[i]);
		}
		return values;
	}
	
	/** Parse integer matrix from string matrix */
	public static int[][] parseIntMatrix(String[][] input) {
		int[][] result = new int[input.length][];
		for (int i = 0; i < input.length; i++) {
			result[i] = ArrayUtil.parseIntValues(input[i]);
		}
		return result;
	}
	
	/**
	 * Converts a double matrix to an integer matrix. Throws if a value is not an integer.
	 *
	 * @param matrix
	 * @return
	 */
	public static int[][] toIntMatrixChecked(double[][] matrix) {
		if (matrix == null) { // If the array is null we return null too
			return null;
		}
		int[][] intMatrix = new int[matrix.length][];
		
		for (int i = 0; i < matrix.length; ++i) {
			if (matrix[i] != null) {
				intMatrix[i] = new int[matrix[i].length];
				for (int j = 0; j < matrix[i].length; ++j) {
					if (FlNumberUtil.isInt(matrix[i][j])) {
						intMatrix[i][j] = (int) matrix[i][j];
					} else {
						throw new FlException("Matrix_cannot_be_converted_to_integers");
					}
				}
			} else {
				intMatrix[i] = null;
			}
		}
		return intMatrix;
		
	}
	
	
	/*
	 * Returns a sorted indices. E.g. argsort([20 5 10]) returns [1 2 0]
	 */
	public static int[] argsort(final double[] a) {
		
		final int n = a.length;
		
		DoubleIndex[] arr = new DoubleIndex[n];
		
		for (int i = 0; i < n; i++) {
			arr[i] = new DoubleIndex(a[i], i);
		}
		
		// Arrays.sort on objects is stable, so equal values keep their original order.
		Arrays.sort(arr, new ValueComparator());
		
		int[] indexForSortedVal = new int[n];
		
		for (int i = 0; i < n; ++i) {
			indexForSortedVal[i] = arr[i].getIndex();
		}
		
		return indexForSortedVal;
		
	}
	
	
	
	/** Sort array. Return the sorted indices instead of the array itself */
	@SuppressWarnings("unchecked")
	public static <T extends Comparable<T>> int[] sortWithIndices(T[] arr, boolean sortArray) {
		int[] indices = new int[arr.length];
		IndexedValue[] indexed = IndexedValue.wrap(arr);
		Arrays.sort(indexed);
		// When sortArray is true, arr itself is overwritten in sorted order.
		for (int i = 0; i < arr.length; i++) {
			indices[i] = indexed[i].getIndex();
			if (sortArray) {
				arr[i] = (T) indexed[i].getValue();
			}
		}
		return indices;
	}
	
	
	/**
	 * Sorts the columns of a 2D array lexicographically, in place, using transposition and
	 * Arrays.sort
	 *
	 * @param arr
	 *            Input/output array to be sorted
	 */
	public static void sortRows(int[][] arr) {
		// Sorts the columns as units: each column is a key compared from the top row down. The
		// sorted columns are written back into the caller's row arrays. Example: [[2, 1], [5, 9]]
		// becomes [[1, 2], [9, 5]].
		int[][] arrT = null;
		
		if (arr.length == 0) {
			return;
		}
		try {
			// A row shorter than the first makes transpose index past its end. That exception is
			// reported as a jagged array.
			arrT = ArrayUtil.transpose(arr); // Columns become rows
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new FlException("Cannot_sort_jagged_array");
		}
		
		
		Arrays.sort(arrT, new Comparator<int[]>() { // Sort the rows increasing order
					@Override
					public int compare(int[] row1, int[] row2) {
						for (int c = 0; c < row1.length; c++) {
							if (row1[c] < row2[c]) {
								return -1;
							} else if (row1[c] > row2[c]) {
								return 1; // Sort row1 larger than row2
							}
						}
						
						return 0;
					}
				});
		
		// Transpose back so that it originates from the sorted rows
		for (int i = 0; i < arrT.length; i++) {
			for (int j = 0; j < arrT[0].length; j++) {
				arr[j][i] = arrT[i][j];
			}
		}
	}
	
	/**
	 * Sorts the columns of a 2D array lexicographically, in place, using transposition and
	 * Arrays.sort
	 *
	 * @param arr
	 *            Input/output array to be sorted
	 */
	public static void sortRows(double[][] arr) {
		double[][] arrT = null;
		
		if (arr.length == 0) {
			return;
		}
		
		try {
			arrT = ArrayUtil.transpose(arr); // Columns become rows
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new FlException("Cannot_sort_jagged_array");
		}
		
		Arrays.sort(arrT, new Comparator<double[]>() { // Sort the rows increasing order
					@Override
					public int compare(double[] row1, double[] row2) {
						for (int c = 0; c < row1.length; c++) {
							// Double.compare orders NaN last and -0.0 before 0.0.
							int compare = Double.compare(row1[c], row2[c]);
							if (compare < 0) {
								return -1;
							} else if (compare > 0) {
								return 1; // Sort row1 larger than row2
							}
						}
						
						return 0;
					}
				});
		
		// Transpose back so that it originates from the sorted rows
		for (int i = 0; i < arrT.length; i++) {
			for (int j = 0; j < arrT[0].length; j++) {
				arr[j][i] = arrT[i][j];
			}
		}
	}
	
	/**
	 * Sorts the columns of a 2D array lexicographically (ignoring case), in place, using
	 * transposition and Arrays.sort
	 *
	 * @param arr
	 *            Input/output array to be sorted
	 */
	public static void sortRows(String[][] arr) {
		String[][] arrT = null;
		
		if (arr.length == 0) {
			return;
		}
		try {
			arrT = ArrayUtil.transpose(arr); // Columns become rows
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new FlException("Cannot_sort_jagged_array");
		}
		
		
		Arrays.sort(arrT, new Comparator<String[]>() { // Sort the rows increasing order
			@Override
			public int compare(String[] row1, String[] row2) {
				for (int c = 0; c < row1.length; c++) {
					// The comparison ignores case; entries must be non-null.
					int StringCompare = row1[c].compareToIgnoreCase(row2[c]);
					
					if (StringCompare < 0) {
						return -1;
					} else if (StringCompare > 0) {
						return 1; // Sort row1 larger than row2
					}
				}
				
				return 0;
			}
		});
		
		// Transpose back so that it originates from the sorted rows
		for (int i = 0; i < arrT.length; i++) {
			for (int j = 0; j < arrT[0].length; j++) {
				arr[j][i] = arrT[i][j];
			}
		}
	}
	
	/**
	 * Reverses an int array in place.
	 * @param value - array being reversed
	 */
	public static void reverse(int[] value) {
		
		// Swaps the first half with the mirrored second half, half the length rounded down, so the
		// middle element of an odd length stays. Example: [1, 2, 3] becomes [3, 2, 1].
		int y = value.length;
		boolean isEven;
		int n;
		
		if(y/2 * 2 == y) {
			isEven = true;
		}
		else {
			isEven = false;
		}
		
		if(isEven == true) {
			n = y/2;
		}
		else {
			n = (y-1)/2;
		}
		
		for(int i = 0; i < n; i++) {
			int x = value[i]; 
			value[i] = value[y-1-i];
			value[y-1-i] = x;
		}
	}
	
	public static <T> T[][] toArrayOfArrays(Collection<T[]> list, Class<T> type) {
		@SuppressWarnings("unchecked")
		T[][] array = (T[][]) Array.newInstance(type, list.size(), 0);
		int i = 0;
		for (T[] element : list) {
			array[i++] = element;
		}
		return array;
	}
	
	public static <T> T[][] toArrayOfArrayCopies(Collection<T[]> list, Class<T> type) {
		@SuppressWarnings("unchecked")
		T[][] array = (T[][]) Array.newInstance(type, list.size(), 0);
		int i = 0;
		for (T[] element : list) {
			// copyOf copies the row but shares its elements.
			array[i++] = Arrays.copyOf(element, element.length);
		}
		return array;
	}
	
	public static <T> T[] flatten(T[][] matrix, Class<T> type) {
		
		List<T> list = Arrays.stream(matrix)
				.flatMap(row -> Arrays.asList(row).stream())
				.collect(Collectors.toList());
		@SuppressWarnings("unchecked")
		T[] array = (T[]) Array.newInstance(type, list.size());
		int i = 0;
		for (T x : list) {
			array[i++] = x;
		}
		return array;
	}
	
	public static double[][] toMatrix(Collection<double[]> list) {
		double[][] a = new double[list.size()][];
		int i = 0;
		for (double[] x : list) {
			a[i++] = x;
		}
		
		return a;
	}
	
	public static int[] toIntArray(Collection<Integer> list) {
		int[] a = new int[list.size()];
		int i = 0;
		for (int x : list) {
			a[i++] = x;
		}
		
		return a;
	}
	
	public static boolean[][] toBooleanMatrix(Collection<boolean[]> list) {
		boolean[][] a = new boolean[list.size()][];
		int i = 0;
		for (boolean[] x : list) {
			a[i++] = x;
		}
		
		return a;
	}
	
	public static int[][] toIntMatrix(Collection<int[]> list) {
		int[][] a = new int[list.size()][];
		int i = 0;
		for (int[] x : list) {
			a[i++] = x;
		}
		
		return a;
	}
	
	public static int sum(int[] array)
	{
		// Int overflow wraps silently.
		int sum = 0;
		for(int a : array)
		{
			sum += a;
		}
		return sum;
	}
	
	public static int indexOfMax(double[] array) {
		// Ties keep the first index.
		if (array == null || array.length == 0) return -1;
		
		double max = array[0];
		int maxIndex = 0;
		for (int i = 1; i < array.length; i++) {
			if (array[i] > max) {
				max = array[i];
				maxIndex = i; 
			}
		}
		return maxIndex;
	}
	
	public static int indexOfMin(double[] array) {
		if (array == null || array.length == 0) return -1;
		
		double min = array[0];
		int minIndex = 0;
		for (int i = 1; i < array.length; i++) {
			if (array[i] < min) {
				min = array[i];
				minIndex = i; 
			}
		}
		return minIndex;
	}
	
	public static boolean[] and(boolean[] a, boolean[] b){
		boolean[] res = new boolean[a.length];
		for(int i = 0; i < a.length; i++){
			res[i] = a[i] && b[i];
		}
		return res;
	}
	
	public static boolean[] not(boolean[] a){
		boolean[] res = new boolean[a.length];
		for(int i = 0; i < a.length; i++){
			res[i] = !a[i];
		}
		return res;
	}
	
	public static boolean[] or(boolean[] a, boolean[] b){
		boolean[] res = new boolean[a.length];
		for(int i = 0; i < a.length; i++){
			res[i] = a[i] || b[i];
		}
		return res;
	}
	
	public static double[] addChecked(double[] a, double[] b){
		if(a == null && b == null){
			return null;
		}else if(a == null || b == null){
			throw new RuntimeException("Internal array error.");
		}else if(a.length != b.length){
			throw new RuntimeException("Internal array error.");
		}else{
			double[] result = new double[a.length];
			for(int i = 0; i < result.length; i++){
				result[i] = a[i] + b[i];
			}
			return result;
		}
	}
	
	public static double[] subtractChecked(double[] a, double[] b){
		if(a == null && b == null){
			return null;
		}else if(a == null || b == null){
			throw new RuntimeException("Internal array error.");
		}else if(a.length != b.length){
			throw new RuntimeException("Internal array error.");
		}else{
			double[] result = new double[a.length];
			for(int i = 0; i < result.length; i++){
				result[i] = a[i] - b[i];
			}
			return result;
		}
	}
	
	public static double[][] subtract(double[][] a, double[][] b) {
		return ArrayUtil.linearCombine(a, 1.0, b, -1.0);
	}
	
	public static Complex[] subtract(Complex[] a, Complex[] b){
		if(a == null && b == null){
			return null;
		}else if(a == null || b == null){
			throw new RuntimeException("Internal array error.");
		}else if(a.length != b.length){
			throw new RuntimeException("Internal array error.");
		}else{
			Complex[] result = new Complex[a.length];
			for(int i = 0; i < result.length; i++){
				result[i] = a[i].subtract(b[i]);
			}
			return result;
		}
	}
	
	public static Complex[][] subtract(Complex[][] a, Complex[][] b){
		if(a == null && b == null){
			return null;
		}else if(a == null || b == null){
			throw new RuntimeException("Internal array error.");
		}else if(a.length != b.length){
			throw new RuntimeException("Internal array error.");
		}else{
			Complex[][] result = new Complex[a.length][];
			for(int i = 0; i < result.length; i++){
				result[i] = ArrayUtil.subtract(a[i], b[i]);
			}
			return result;
		}
	}
	
	/**
	 * Broadcasts a list of vectors of length 1 or length N that all broadcast to length N.
	 * All vectors of length > 1 must have the same length.
	 * 
	 * @param vects the vectors to broadcast
	 */
	public static double[][] broadcastColumns(double[][] vects){
		// Vectors of length 1 are stretched to the common length. Longer vectors are placed in the
		// result as the same objects. Zero or one vector is returned as is. Example: [[1, 2, 3],
		// [5]] gives [[1, 2, 3], [5, 5, 5]]. If all vectors are scalars, the common length is 1.
		int dim = vects.length;
		if(dim <= 1){
			return vects;
		}
		int length = -1;
		boolean[] isScalar = new boolean[dim];
		for(int i = 0; i < dim; i++){
			isScalar[i] = vects[i].length == 1;
			if(!isScalar[i]){
				if(length == -1){
					length = vects[i].length;
				}else if(length != vects[i].length){
					throw new FlException("Coordinate_vectors_must_have_the_same_length_or_be_scalar");
				}
			}
		}
		if(length == -1){
			length = 1;
		}
		double[][] result = new double[dim][length];
		for(int i = 0; i < dim; i++){
			if(isScalar[i]){
				result[i] = ArrayUtil.newDoubleArray(length, vects[i][0]);
			}else{
				result[i] = vects[i];
			}
		}
		return result;
	}
	
	
	/**
	 * @param map
	 * 		array of indices which map some old values to new ones
	 * @param idx
	 * 		the array of indices which must be mapped to a new coordinate
	 */
	public static void remapInPlace(int[] map, int[] idx){
		for(int j = 0; j < idx.length; j++){
			idx[j] = map[idx[j]];
		}
	}
	
	/** Reverses given array */
	public static double[] reversed(double[] input) {
		double[] output = new double[input.length];
		for (int i = 0; i < input.length; i++) {
			output[i] = input[input.length - 1 - i];
		}
		return output;
	}
	
	/** Reverses given array */
	public static int[] reversed(int[] input) {
		int[] output = new int[input.length];
		for (int i = 0; i < input.length; i++) {
			output[i] = input[input.length - 1 - i];
		}
		return output;
	}
	
	/** Reverses given array */
	public static <T> T[] reversed(T[] input) {
		// The clone keeps the runtime component type, and every slot is then overwritten.
		T[] output = input.clone();
		for (int i = 0; i < input.length; i++) {
			output[i] = input[input.length - 1 - i];
		}
		return output;
	}
	
	/** Reverses the half open range [from;to) */
	public static <T> void reverseRange(T[] input, int from, int to) {
		// to is exclusive, so an empty or single-element range does nothing.
		for (int i = from, j = to -1; i < j; i++, j--) {
			T tmp = input[i];
			input[i] = input[j];
			input[j] = tmp;
		}
	}

	/** Reverses the half open range [from;to) */
	public static void reverseRange(int[] input, int from, int to) {
		for (int i = from, j = to -1; i < j; i++, j--) {
			int tmp = input[i];
			input[i] = input[j];
			input[j] = tmp;
		}
	}

	/** Reverses the half open range [from;to) */
	public static void reverseRange(double[] input, int from, int to) {
		for (int i = from, j = to -1; i < j; i++, j--) {
			double tmp = input[i];
			input[i] = input[j];
			input[j] = tmp;
		}
	}
	
	public static int[][] toIntMatrixRounded(double[][] matrix) {
		if (matrix == null) { // If the array is null we return null too
			return null;
		}
		int[][] intMatrix = new int[matrix.length][];

		for (int i = 0; i < matrix.length; ++i) {
			if (matrix[i] != null) {
				intMatrix[i] = new int[matrix[i].length];
				for (int j = 0; j < matrix[i].length; ++j) {
					// Values beyond the int range clamp to its ends. NaN fails both comparisons,
					// and Math.round turns it into 0.
					if (matrix[i][j] < Integer.MIN_VALUE) {
						intMatrix[i][j] = Integer.MIN_VALUE;
					} else if (matrix[i][j] > Integer.MAX_VALUE) {
						intMatrix[i][j] = Integer.MAX_VALUE;
					} else {
						intMatrix[i][j] = (int) Math.round(matrix[i][j]);
					}
				}
			} else {
				intMatrix[i] = null;
			}
		}
		return intMatrix;

	}
	
	public static int[] toIntsRounded(float[] array) {
		if (array == null) { // If the array is null we return null too
			return null;
		}
		int[] result = new int[array.length];
		for (int i = 0; i < result.length; i++) {
			// Math.round on a float returns an int, saturating at the int range and giving 0 for
			// NaN.
			result[i] = Math.round(array[i]);
		}
		return result;
	}	
	
	public static long[] toLongsRounded(double[] array) {
		if (array == null) { // If the array is null we return null too
			return null;
		}
		long[] result = new long[array.length];
		for (int i = 0; i < result.length; i++) {
			// Math.round on a double saturates at the long range and returns 0 for NaN.
			result[i] = Math.round(array[i]);
		}
		return result;
	}
		
	/** Trapezoid rule for vector function y(x) where x can be unsorted
	 *  @param x array of abscissas
	 *  @param y array of ordinates 
	 *  @param normalize if true, result is divided by (max(x) - min(x)) */
	public static double trapezoid(double x[], double y[], boolean normalize) {
		
		// Example: x [0, 1, 2] with y [0, 1, 0] gives 1, or 0.5 when normalized by the span 2.
		// With fewer than two points the sum is 0, and normalizing divides 0 by 0, giving NaN. x
		// and y must have the same length.
		double sum = 0.0;
		double normFactor = 0.0;
		
		boolean sorted = true;
		for (int i = 0; i < x.length - 1; i++) sorted &= x[i] <= x[i+1];
		
		if (x.length > 1) {
			if (sorted) {
				for (int i = 0; i < x.length - 1; i++)
					sum += 0.5 * (x[i+1] - x[i]) * (y[i] + y[i+1]);

				normFactor = x[x.length - 1] - x[0]; // max - min
			}
			else {
				// The pairs keep each y attached to its x while sorting.
				DoublePair[] xy = new DoublePair[x.length];
				for (int i = 0; i < x.length; i++) xy[i] = new DoublePair(x[i], y[i]);
				Arrays.sort(xy);
				
				for (int i = 0; i < xy.length - 1; i++)
					sum += 0.5 * (xy[i+1].x - xy[i].x) * (xy[i].y + xy[i+1].y);

				normFactor = xy[xy.length - 1].x - xy[0].x; // max - min				
			}
		}
		else sum = 0.0;
		
		if (normalize) sum = sum / normFactor;
		
		return sum;
	}
	
	public static double[] cumulativeTrapezoid(double x[], double y[]) {
		// out[0] stays 0, and out[i] is the integral from x[0] to x[i]. Example: x [0, 1, 2] with
		// y [1, 1, 1] gives [0, 1, 2]. x and y must have the same length.
		double[] out = new double[y.length];
		double sum = 0.0;
		for (int i = 1; i < x.length; i++) {
			sum += 0.5 * (x[i] - x[i-1]) * (y[i - 1] + y[i]); // trapezoidal increment
			out[i] = sum; // cumulative integral up to x[i]
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	public static <T extends SelfCopyable<? super T>> T[] cloneAll(T[] ts) {
		// The outer clone keeps the runtime component type. Each non-null element is then replaced
		// by its own clone().
		if (ts == null) {
			return null;
		}
		T[] cs = ts.clone();
		if (ts.length == 0) {
			return cs;
		}
		for (int i = 0; i < ts.length; i++) {
			cs[i] = ts[i] == null ? null : (T) ts[i].clone();
		}
		return cs;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends SelfCopyable<? super T>> T[][] cloneAll(T[][] tts) {
		if (tts == null) {
			return null;
		}
		T[][] ccs = tts.clone();
		// Each row goes through cloneAll, so null rows stay null.
		for (int i = 0; i < tts.length; i++) {
			ccs[i] = cloneAll(tts[i]);
		}
		return ccs;
	}
	
	public static <T> T[][] cloneRows(T[][] tt) {
		if (tt == null) {
			return null;
		}
		// Copies only one level: rows are cloned, but their elements are shared.
		T[][] cc = tt.clone();
		for (int i = 0; i < tt.length; i++)
			cc[i] = tt[i] != null ? tt[i].clone() : null;
		return cc;
	}
	
	public static int[][] cloneRows(int[][] ii) {
		if (ii == null) {
			return null;
		}
		int[][] jj = ii.clone();
		for (int i = 0; i < ii.length; i++)
			jj[i] = ii[i] != null ? ii[i].clone() : null;
		return jj;
	}
	
	public static double[][] cloneRows(double[][] dd) {
		if (dd == null) {
			return null;
		}
		double[][] ee = dd.clone();
		for (int i = 0; i < dd.length; i++)
			ee[i] = dd[i] != null ? dd[i].clone() : null;
		return ee;
	}
	
	public static void fill(double[][] x, double value) {
		if (x == null) return;
		for (int i = 0; i < x.length; i++) Arrays.fill(x[i], value);
	}

	public static void fill(int[][] x, int value) {
		if (x == null) return;
		for (int i = 0; i < x.length; i++) Arrays.fill(x[i], value);
	}
	
	/** Appends a column; rows beyond the matrix only get the column value. */
	public static double[][] appendColumn(double[][] matrix, double[] column) {
		// The column must have at least as many entries as the matrix has rows. The width comes
		// from the first row. An empty matrix gives an empty result whatever the column holds.
		// Example: [[1, 2]] with [7, 8] gives [[1, 2, 7], [0, 0, 8]].
		final int numRows = matrix.length;
		if (numRows > 0) {
			final int numCols = matrix[0].length;
			final int extraRows = column.length - numRows;
			double[][] appendedMatrix = new double[numRows + extraRows][numCols + 1];
			for (int i = 0; i < numRows; i++) {
				for (int j = 0; j < numCols; j++) {
					appendedMatrix[i][j] = matrix[i][j];
				}
				appendedMatrix[i][numCols] = column[i];
			}
			for (int i = 0; i < extraRows; i++) {
				appendedMatrix[numRows + i][numCols] = column[numRows + i];
			}
			return appendedMatrix;
		} else
			return new double[0][0];
	}
	
	public static double[][] appendColumnFilled(double[][] matrix, double element) {
		return appendColumn(matrix, newDoubleArray(matrix.length, element));
	}
	
	public static int[][] removeColumns(int[][] matrix, int[] columnIndices) {
		if (matrix == null) {
			return null;
		}
		int[][] result = new int[matrix.length][];
		// columnIndices must be ascending and distinct, as removeAt requires for each row.
		for (int i = 0; i < matrix.length; i++) result[i] = removeAt(matrix[i], columnIndices);
		return result;
	}
	
	public static boolean[][] removeColumns(boolean[][] matrix, int[] columnIndices) {
		if (matrix == null) {
			return null;
		}
		boolean[][] result = new boolean[matrix.length][];
		for (int i = 0; i < matrix.length; i++) result[i] = removeAt(matrix[i], columnIndices);
		return result;
	}
	
	public static double[][] removeColumns(double[][] matrix, int[] columnIndices) {
		if (matrix == null) {
			return null;
		}
		double[][] result = new double[matrix.length][];
		for (int i = 0; i < matrix.length; i++) result[i] = removeAt(matrix[i], columnIndices);
		return result;
	}
	
	public static <T> T[][] removeColumns(T[][] matrix, int[] columnIndices) {
		if (matrix == null) {
			return null;
		}
		
		int length = matrix.length;
		@SuppressWarnings("unchecked")
		T[][] result = (T[][]) Array.newInstance(matrix.getClass().getComponentType(), matrix.length);
		for (int i = 0; i < length; i++) {
			result[i] = removeAt(matrix[i], columnIndices);
		}

		return result;
	}
	
	/** Inserts a column at the given position; an empty matrix takes its row count from the column. */
	public static int[][] insertColumn(int[][] matrix, int[] column, int position) {
		// position must lie in 0..columns, and every row must be at least as long as the first.
		// For an empty matrix only position 0 works. Example: [[1, 2]] with [9] at position 1
		// gives [[1, 9, 2]].
		int rows = matrix.length > 0 ? matrix.length : column.length;
		int columns = matrix.length > 0 ? matrix[0].length : 0;
		int[][] result = new int[rows][columns + 1];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < position; j++) {
				result[i][j] = matrix[i][j];
			}
		}
		for (int i = 0; i < rows; i++) {
			result[i][position] = column[i];
		}
		for (int i = 0; i < rows; i++) {
			for (int j = position; j < columns; j++) {
				result[i][j + 1] = matrix[i][j];
			}
		}
		return result;
	}
	
	/** Inserts a column at the given position; an empty matrix takes its row count from the column. */
	public static boolean[][] insertColumn(boolean[][] matrix, boolean[] column, int position) {
		int rows = matrix.length > 0 ? matrix.length : column.length;
		int columns = matrix.length > 0 ? matrix[0].length : 0;
		boolean[][] result = new boolean[rows][columns + 1];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < position; j++) {
				result[i][j] = matrix[i][j];
			}
		}
		for (int i = 0; i < rows; i++) {
			result[i][position] = column[i];
		}
		for (int i = 0; i < rows; i++) {
			for (int j = position; j < columns; j++) {
				result[i][j + 1] = matrix[i][j];
			}
		}
		return result;
	}
	
	/** Inserts a column at the given position; an empty matrix takes its row count from the column. */
	public static double[][] insertColumn(double[][] matrix, double[] column, int position) {
		int rows = matrix.length > 0 ? matrix.length : column.length;
		int columns = matrix.length > 0 ? matrix[0].length : 0;
		double[][] result = new double[rows][columns + 1];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < position; j++) {
				result[i][j] = matrix[i][j];
			}
		}
		for (int i = 0; i < rows; i++) {
			result[i][position] = column[i];
		}
		for (int i = 0; i < rows; i++) {
			for (int j = position; j < columns; j++) {
				result[i][j + 1] = matrix[i][j];
			}
		}
		return result;
	}
	
	/** Inserts a column at the given position; an empty matrix takes its row count from the column. */
	public static <T> T[][] insertColumn(T[][] matrix, T[] column, int position) {
		int rows = matrix.length > 0 ? matrix.length : column.length;
		int columns = matrix.length > 0 ? matrix[0].length : 0;
		@SuppressWarnings("unchecked")
		T[][] result = (T[][]) Array.newInstance(matrix.getClass().getComponentType().getComponentType(), rows, columns + 1);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < position; j++) {
				result[i][j] = matrix[i][j];
			}
		}
		for (int i = 0; i < rows; i++) {
			result[i][position] = column[i];
		}
		for (int i = 0; i < rows; i++) {
			for (int j = position; j < columns; j++) {
				result[i][j + 1] = matrix[i][j];
			}
		}
		return result;
	}
	
	/** Inserts the columns of newColumns (given as a matrix of columns side by side) at the given positions. */
	public static int[][] mergeColumns(int[][] matrix, int[][] newColumns, int[] positions) {
		// With no positions the matrix itself is returned. Each row of newColumns is one new
		// column, so after transposing, newColumnsT[i] holds row i's entry from every new column,
		// in the order of positions. An empty matrix takes its row count from
		// newColumns[0].length.
		if (positions.length == 0) {
			return matrix;
		}
		int rows = matrix.length > 0 ? matrix.length : newColumns[0].length;
		int[][] result = new int[rows][];
		int[][] newColumnsT = transpose(newColumns);
		for (int i = 0; i < rows; i++) {
			result[i] = mergeByPositions(i < matrix.length ? matrix[i] : new int[0], newColumnsT[i], positions);
		}
		return result;
	}
	
	/** Inserts the columns of newColumns (given as a matrix of columns side by side) at the given positions. */
	public static boolean[][] mergeColumns(boolean[][] matrix, boolean[][] newColumns, int[] positions) {
		if (positions.length == 0) {
			return matrix;
		}
		int rows = matrix.length > 0 ? matrix.length : newColumns[0].length;
		boolean[][] result = new boolean[rows][];
		boolean[][] newColumnsT = transpose(newColumns);
		for (int i = 0; i < rows; i++) {
			result[i] = mergeByPositions(i < matrix.length ? matrix[i] : new boolean[0], newColumnsT[i], positions);
		}
		return result;
	}
	
	/** Inserts the columns of newColumns (given as a matrix of columns side by side) at the given positions. */
	public static double[][] mergeColumns(double[][] matrix, double[][] newColumns, int[] positions) {
		if (positions.length == 0) {
			return matrix;
		}
		int rows = matrix.length > 0 ? matrix.length : newColumns[0].length;
		double[][] result = new double[rows][];
		double[][] newColumnsT = transpose(newColumns);
		for (int i = 0; i < rows; i++) {
			result[i] = mergeByPositions(i < matrix.length ? matrix[i] : new double[0], newColumnsT[i], positions);
		}
		return result;
	}
	
	/** Inserts the columns of newColumns (given as a matrix of columns side by side) at the given positions. */
	public static String[][] mergeColumns(String[][] matrix, String[][] newColumns, int[] positions) {
		if (positions.length == 0) {
			return matrix;
		}
		int rows = matrix.length > 0 ? matrix.length : newColumns[0].length;
		String[][] result = new String[rows][];
		String[][] newColumnsT = transpose(newColumns);
		for (int i = 0; i < rows; i++) {
			result[i] = mergeByPositions(i < matrix.length ? matrix[i] : new String[0], newColumnsT[i], positions);
		}
		return result;
	}
	
	public static int[][] removeColumn(int[][] matrix, int columnIndex) {
		if (matrix == null) {
			return null;
		}
		
		int length = matrix.length;
		// The width comes from the first row, and columnIndex must be within it.
		int width = matrix[0].length;
		int[][] result = new int[length][width - 1];
		
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < columnIndex; j++) {
				result[i][j] = matrix[i][j];
			}
		}
		
		for (int i = 0; i < length; i++) {
			for (int j = columnIndex + 1; j < width; j++) {
				result[i][j - 1] = matrix[i][j];
			}
		}
		
		return result;
	}
	
	public static boolean[][] removeColumn(boolean[][] matrix, int columnIndex) {
		if (matrix == null) {
			return null;
		}
		
		int length = matrix.length;
		int width = matrix[0].length;
		boolean[][] result = new boolean[length][width - 1];
		
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < columnIndex; j++) {
				result[i][j] = matrix[i][j];
			}
		}
		
		for (int i = 0; i < length; i++) {
			for (int j = columnIndex + 1; j < width; j++) {
				result[i][j - 1] = matrix[i][j];
			}
		}
		
		return result;
	}
	
	public static double[][] removeColumn(double[][] matrix, int columnIndex) {
		if (matrix == null) {
			return null;
		}
		
		int length = matrix.length;
		int width = matrix[0].length;
		double[][] result = new double[length][width - 1];
		
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < columnIndex; j++) {
				result[i][j] = matrix[i][j];
			}
		}
		
		for (int i = 0; i < length; i++) {
			for (int j = columnIndex + 1; j < width; j++) {
				result[i][j - 1] = matrix[i][j];
			}
		}
		
		return result;
	}
	
	public static <T> T[][] removeColumn(T[][] matrix, int columnIndex) {
		if (matrix == null) {
			return null;
		}
		
		int length = matrix.length;
		int width = matrix[0].length;
		@SuppressWarnings("unchecked")
		T[][] result = (T[][]) Array.newInstance(matrix.getClass().getComponentType().getComponentType(), length, width - 1);
		
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < columnIndex; j++) {
				result[i][j] = matrix[i][j];
			}
		}
		
		for (int i = 0; i < length; i++) {
			for (int j = columnIndex + 1; j < width; j++) {
				result[i][j - 1] = matrix[i][j];
			}
		}
		
		return result;
	}
	
	/**
	 * Rearranges a matrix whose rows and columns are flattened multi-indices over the given
	 * dimensions into a matrix with another split of the dimensions into rows and columns.
	 *
	 * @param data the source matrix
	 * @param dims the size of each dimension
	 * @param rowDims the dimensions forming the rows of the source
	 * @param colDims the dimensions forming the columns of the source
	 * @param newRowDims the dimensions forming the rows of the result
	 * @param newColDims the dimensions forming the columns of the result
	 */
	public static double[][] rearrange(double[][] data, int[] dims, int[] rowDims, int[] colDims,
			int[] newRowDims, int[] newColDims) {
		// Every source element (srcRow, srcCol) is split into one index per dimension. Those
		// indices are then recombined with the strides of the new row and column dimensions. Every
		// dimension in rowDims and colDims must appear exactly once in newRowDims or newColDims.
		// Example: dims [2, 3] with rows [0], columns [1], new rows [1] and new columns [0] is a
		// transpose: the 2 x 3 source becomes a 3 x 2 result with result[j][i] = data[i][j].
		int rows = productOfDims(dims, rowDims);
		int cols = productOfDims(dims, colDims);
		int newRows = productOfDims(dims, newRowDims);
		int newCols = productOfDims(dims, newColDims);
		int[] rowStrides = strides(dims, rowDims);
		int[] colStrides = strides(dims, colDims);
		int[] newRowStrides = strides(dims, newRowDims);
		int[] newColStrides = strides(dims, newColDims);
		// These arrays are indexed by dimension rather than by position in newRowDims. A dimension
		// that belongs to the new columns keeps stride 0 here, so it adds nothing to the
		// destination row. The same holds the other way round for newColStrideByDim.
		int[] newRowStrideByDim = new int[dims.length];
		for (int i = 0; i < newRowDims.length; i++) {
			newRowStrideByDim[newRowDims[i]] = newRowStrides[i];
		}
		int[] newColStrideByDim = new int[dims.length];
		for (int i = 0; i < newColDims.length; i++) {
			newColStrideByDim[newColDims[i]] = newColStrides[i];
		}
		double[][] result = new double[newRows][newCols];
		int[] rowIndex = new int[rowDims.length];
		int[] rowSizes = new int[rowDims.length];
		for (int i = 0; i < rowDims.length; i++) {
			rowSizes[i] = dims[rowDims[i]];
		}
		int[] colIndex = new int[colDims.length];
		int[] colSizes = new int[colDims.length];
		for (int i = 0; i < colDims.length; i++) {
			colSizes[i] = dims[colDims[i]];
		}
		// rowIndex and colIndex are the multi-indices of source row i and column j. They advance
		// through incrementIndex in the same first-fastest order that strides uses, which keeps
		// srcRow equal to i and srcCol equal to j.
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				int srcRow = 0;
				int srcCol = 0;
				int dstRow = 0;
				int dstCol = 0;
				for (int k = 0; k < rowDims.length; k++) {
					srcRow += rowIndex[k] * rowStrides[k];
					dstRow += rowIndex[k] * newRowStrideByDim[rowDims[k]];
					dstCol += rowIndex[k] * newColStrideByDim[rowDims[k]];
				}
				for (int k = 0; k < colDims.length; k++) {
					srcCol += colIndex[k] * colStrides[k];
					dstRow += colIndex[k] * newRowStrideByDim[colDims[k]];
					dstCol += colIndex[k] * newColStrideByDim[colDims[k]];
				}
				result[dstRow][dstCol] = data[srcRow][srcCol];
				// After cols increments, colIndex wraps back to all zeros, ready for the next row.
				incrementIndex(colIndex, colSizes);
			}
			incrementIndex(rowIndex, rowSizes);
		}
		return result;
	}
	
	/** Product of the sizes of the selected dimensions. */
	public static int productOfDims(int[] sizes, int[] dims) {
		// An empty dims selection gives 1, that is, a single row or column. Example: sizes [2, 3,
		// 4] with dims [0, 2] gives 8.
		int product = 1;
		for (int dim : dims) {
			product *= sizes[dim];
		}
		return product;
	}
	
	/** Strides of the selected dimensions, the first one varying fastest; all zero if a size is zero. */
	public static int[] strides(int[] sizes, int[] dims) {
		// Example: sizes [2, 3, 4] with dims [2, 0] give strides [1, 4], since dimension 2 has
		// size 4 and varies fastest.
		int[] strides = new int[dims.length];
		int stride = 1;
		for (int i = 0; i < dims.length; i++) {
			strides[i] = stride;
			stride *= sizes[dims[i]];
		}
		// A zero size makes the selected range empty. All strides are then zero, so any offset
		// built from them is 0.
		if (stride == 0) {
			Arrays.fill(strides, 0);
		}
		return strides;
	}
	
	public static double[] column(double[][] matrix, int columnIndex) {
		double[] result = new double[matrix.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = matrix[i][columnIndex];
		}
		return result;
	}
	
	public static int[] column(int[][] matrix, int columnIndex) {
		int[] result = new int[matrix.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = matrix[i][columnIndex];
		}
		return result;
	}
	
	public static boolean[] column(boolean[][] matrix, int columnIndex) {
		boolean[] result = new boolean[matrix.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = matrix[i][columnIndex];
		}
		return result;
	}
	
	public static <T> T[] column(T[][] matrix, int columnIndex) {
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(matrix[0].getClass().getComponentType(), matrix.length);
		for (int i = 0; i < result.length; i++) {
			result[i] = matrix[i][columnIndex];
		}
		return result;
	}
	
	public static <T> T[] column(List<T[]> rows, int columnIndex) {
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(rows.get(0).getClass().getComponentType(), rows.size());
		for (int i = 0; i < result.length; i++) {
			result[i] = rows.get(i)[columnIndex];
		}
		return result;
	}
	
	/** Parses a bracketed, comma separated list such as "[a, b, c]". */
	public static String[] parseStringArray(String text) {
		return splitElements(text, true);
	}
	
	public static String[] toStrings(int[] values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = Integer.toString(values[i]);
		}
		return result;
	}
	
	private static String[] splitElements(String text, boolean bracketed) {
		// With bracketed set, the first and last characters are dropped without checking what they
		// are. Text shorter than two characters throws. Example: "[a, b]" gives [a, b] and "[]"
		// gives no elements.
		int start = bracketed ? 1 : 0;
		int end = bracketed ? text.length() - 1 : text.length();
		if (start > end) {
			throw new RuntimeException("Array format error");
		}
		String content = text.substring(start, end);
		// Empty content gives no elements, because Pattern.split would otherwise return one empty
		// string.
		return content.length() > 0 ? ELEMENT_SEPARATOR.split(content) : new String[0];
	}
	
	/** Parses a nested list such as "[[a, b], [c, d]]"; other input gives an empty matrix. */
	public static String[][] parseStringMatrix(String text) {
		List<String[]> rows = new ArrayList<>();
		// After the outer "[[" and "]]" are dropped, rows are separated by "], [" and each row is
		// then split on ", ".
		if (text.startsWith("[[") && text.endsWith("]]")) {
			String[] rowTexts = FlStringUtil.strSplit(text.substring(2, text.length() - 2), "], [", false);
			for (String rowText : rowTexts) {
				rows.add(splitElements(rowText, false));
			}
		}
		return rows.toArray(new String[rows.size()][]);
	}
	
	/**
	 * The separator is a comma followed by exactly one space, so "a,b" stays a single element.
	 */
	public static final Pattern ELEMENT_SEPARATOR = Pattern.compile(", ");
	
	public static double[][] columnsAt(double[][] matrix, int[] columnIndices) {
		double[][] result = new double[matrix.length][columnIndices.length];
		for (int i = 0; i < result.length; i++) {
			for (int j = 0; j < columnIndices.length; j++) {
				result[i][j] = matrix[i][columnIndices[j]];
			}
		}
		return result;
	}
	
	public static <T> T[][] columnsAt(T[][] matrix, int[] columnIndices) {
		if (matrix == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		T[][] result = (T[][]) Array.newInstance(matrix.getClass().getComponentType().getComponentType(), matrix.length,
				columnIndices.length);
		for (int i = 0; i < result.length; i++) {
			for (int j = 0; j < columnIndices.length; j++) {
				result[i][j] = matrix[i][columnIndices[j]];
			}
		}
		return result;
	}
	
	public static <T> T[] elementsAt(T[] array, int[] indices) {
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), indices.length);
		for (int i = 0; i < indices.length; i++) {
			result[i] = array[indices[i]];
		}
		return result;
	}
	
	public static double[][] identity(int size) {
		double[][] result = new double[size][size];
		for (int i = 0; i < size; i++) {
			result[i][i] = 1.0;
		}
		return result;
	}
	
	public static Complex[][] complexIdentity(int size) {
		Complex[][] result = new Complex[size][size];
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				result[i][j] = new Complex(i == j ? 1 : 0);
			}
		}
		return result;
	}
	
	public static String[][] identityStrings(int size) {
		String[][] result = new String[size][size];
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				result[i][j] = i == j ? "1" : "0";
			}
		}
		return result;
	}
	
	public static Boolean[] boxBooleans(boolean[] values) {
		Boolean[] result = new Boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}
	
	public static Integer[] boxIntegers(int[] values) {
		Integer[] result = new Integer[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}
	
	public static Double[] boxDoubles(double[] values) {
		Double[] result = new Double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}
	
	public static Boolean[][] boxBooleans(boolean[][] values) {
		Boolean[][] result = new Boolean[values.length][];
		for (int i = 0; i < values.length; i++) {
			result[i] = boxBooleans(values[i]);
		}
		return result;
	}
	
	public static Integer[][] boxIntegers(int[][] values) {
		Integer[][] result = new Integer[values.length][];
		for (int i = 0; i < values.length; i++) {
			result[i] = boxIntegers(values[i]);
		}
		return result;
	}
	
	public static int[] unboxIntegers(Integer[] values) {
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}
	
	public static Double[][] boxDoubles(double[][] values) {
		Double[][] result = new Double[values.length][];
		for (int i = 0; i < values.length; i++) {
			result[i] = boxDoubles(values[i]);
		}
		return result;
	}
	
	public static boolean[] unboxBooleans(Boolean[] values) {
		boolean[] result = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}
	
	/** Advances a multi-index by one, the first position varying fastest. */
	public static void incrementIndex(int[] index, int[] sizes) {
		// Works like an odometer with the first position as the lowest digit. Example with sizes
		// [2, 3]: [0, 0] -> [1, 0] -> [0, 1] -> [1, 1]. The last index [1, 2] wraps to [0, 0].
		for (int i = 0; i < index.length; i++) {
			index[i]++;
			if (index[i] < sizes[i]) {
				break;
			}
			index[i] = 0;
		}
	}
	
	/** Position of each value in reference; an empty array if a value is missing. */
	public static <T> int[] positionsIn(T[] values, T[] reference) {
		// If a value occurs more than once in reference, its last position wins.
		HashMap<T, Integer> positions = new HashMap<>(reference.length);
		for (int i = 0; i < reference.length; i++) {
			positions.put(reference[i], i);
		}
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			if (!positions.containsKey(values[i])) {
				return new int[0];
			}
			result[i] = positions.get(values[i]);
		}
		return result;
	}
	
	public static Double[] toDoubleObjects(double[] values) {
		Double[] result = new Double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}
	
	/** Replaces a null matrix and null rows (in place) with empty ones. */
	public static double[][] nullToEmpty(double[][] matrix) {
		// Null rows are replaced inside the argument itself, which is then returned.
		if (matrix == null) {
			return new double[0][];
		}
		for (int i = 0; i < matrix.length; i++) {
			if (matrix[i] == null) {
				matrix[i] = new double[0];
			}
		}
		return matrix;
	}
	
	/** Replaces a null matrix and null rows (in place) with empty ones. */
	public static int[][] nullToEmpty(int[][] matrix) {
		if (matrix == null) {
			return new int[0][];
		}
		for (int i = 0; i < matrix.length; i++) {
			if (matrix[i] == null) {
				matrix[i] = new int[0];
			}
		}
		return matrix;
	}
	
	public static int[] nullToEmpty(int[] array) {
		if (array == null) {
			return new int[0];
		}
		return array;
	}
	
	public static double[] nullToEmpty(double[] array) {
		if (array == null) {
			return new double[0];
		}
		return array;
	}

	/**
	 * Splits source round-robin: element k goes to target k % numTargets at slot k / numTargets.
	 * The first source.length % numTargets targets get one extra element. Example: [1, 2, 3, 4, 5]
	 * into 2 targets gives [1, 3, 5] and [2, 4]. With one target, the source array itself is
	 * wrapped rather than copied.
	 */
	public static double[][] deinterleave(int numTargets, double[] source) {
		// Assert statements run only when assertions are enabled with -ea.
		assert numTargets > 0;
		if (source == null) return null;
		if (numTargets == 1) return new double[][] {source};
		
		double[][] result = new double[numTargets][];
		int base = source.length / numTargets;
		int remainder = source.length % numTargets;
		for (int i = 0; i < numTargets; i++) {
			result[i] = new double[base + (i < remainder ? 1 : 0)];
			for (int j = 0; j < result[i].length; j++) {
				result[i][j] = source[i + numTargets * j];
			}
		}
		return result;
	}
	
	public static int totalLength(double[]... arrays) {
		if (arrays == null) return 0;
		int sumOfLengths = 0;
		for (double[] array : arrays) sumOfLengths += array.length;
		return sumOfLengths;
	}

	public static int countNonEmpty(double[]... arrays) {
		return countLongerThan(0, arrays);
	}
	
	/**
	 * Null arrays are never counted.
	 */
	public static int countLongerThan(int length, double[]... arrays) {
		if (arrays == null) return 0;
		int result = 0;
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] != null && arrays[i].length > length) result++;
		}
		return result;
	}

	public static double[][] filterNonEmpty(double[]... arrays) {
		return filterLongerThan(0, arrays);
	}
	
	public static double[][] filterLongerThan(int length, double[]... arrays) {
		// When every array is longer than length, the argument itself is returned. Null arrays
		// never pass.
		if (arrays == null) return null;
		
		int result = countLongerThan(length, arrays);
		if (result == arrays.length) return arrays;
		
		double[][] output = new double[result][];
		int i = 0;
		for (int j = 0; j < arrays.length; j++) {
			if (arrays[j] != null && arrays[j].length > length) {
				output[i++] = arrays[j];
			}
		}
		assert i == result;
		
		return output;
	}
	
	public static boolean sameLength(double[]... arrays) {
		// The arrays and every entry must be non-null.
		assert arrays != null;
		if (arrays.length <= 1) return true;
		int commonLength = arrays[0].length;
		for (int i = 1; i < arrays.length; i++) {
			if (arrays[i].length != commonLength) {
				return false;
			}
		}
		return true;
	}
	
	/** Interleaves the elements of several arrays.
	 * The arrays need not have the same length.
	 * <p>
	  * Also works for 1 or 0 input arrays (returning the one array or an empty array, resp.)
	  * <p>
	  * Examples:
	  * <pre>
	  *   interleave(new double[] {1, 2, 3, 4}) = [1, 2, 3, 4]
	  *   interleave(new double[] {1, 2, 3, 4}, new double[]{3, 4, 5, 6}) = [1, 3, 2, 4, 3, 5, 4, 6]
	  *   interleave(new double[] {1, 2, 3, 4}, new double[]{3, 4, 5, 6}, new double[]{7}) = [1, 3, 7, 2, 4, 3, 5, 4, 6]
	  * </pre>
	  * and so on.
	  *  <p>
	  *  If the input arrays have the same length in all three examples above (that is: use
	  *  {1, 2, 3, 4}, {3, 4, 5, 6}, {7, 8, 9, 10}) then the result is as follows:
	  *  <pre>
	  *    interleave(new double[] {1, 2, 3, 4}) = [1, 2, 3, 4]
	  *    interleave(new double[] {1, 2, 3, 4}, new double[]{3, 4, 5, 6}) = [1, 3, 2, 4, 3, 5, 4, 6]
	  *    interleave(new double[] {1, 2, 3, 4}, new double[]{3, 4, 5, 6}, new double[]{7, 8, 9, 10}) = [1, 3, 7, 2, 4, 8, 3, 5, 9, 4, 6, 10]
	  *  </pre>
	  */
	public static double[] interleave(double[]... arrays) {
		// Null and empty arrays are dropped first. A single remaining array is returned as the
		// same object.
		if (arrays == null) return null;
		double[][] input = filterNonEmpty(arrays);
		if (input.length == 0) return new double[0];
		if (input.length == 1) return input[0];

		// fast version assuming same length:
		if (sameLength(input)) {
			double[] result = new double[input[0].length * input.length];
			for (int j = 0; j < input[0].length; j++) {
				for (int i = 0; i < input.length; i++) {
					result[input.length * j + i] = input[i][j];
				}
			}
			return result;
		}
		
		// longer slower version for unequal length arrays:
		double[] result = new double[totalLength(input)];
		// Each round takes the next element of every array still longer than inputIndex, then
		// drops the arrays just exhausted. When a single array is left, its tail is copied in one
		// go.
		double[][] remainingArrays = input;
		int outputIndex = 0;
		int inputIndex = 0;
		while (remainingArrays.length > 1) {
			for (int i = 0; i < remainingArrays.length; i++) {
				result[outputIndex++] = remainingArrays[i][inputIndex];
			}
			inputIndex++;
			remainingArrays = filterLongerThan(inputIndex, remainingArrays);
		}
		if (remainingArrays.length > 0) {
			assert result.length - outputIndex == remainingArrays[0].length - inputIndex;
			System.arraycopy(remainingArrays[0], inputIndex, result, outputIndex, remainingArrays[0].length - inputIndex);
		}
		
		return result;
		
	}
	public static <T> boolean equalsElements(T[] a, T[] b) {
		// Elements may be null, but the arrays themselves must not be.
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] == null && b[i] != null
					|| b[i] == null && a[i] != null
					|| a[i] != null && !a[i].equals(b[i])) {
				return false;
			}
		}
		return true;
	}

	/** Pads all rows to the same width, at least minColumns, using padString for missing entries. */
	public static String[][] padRows(String[][] array, String padString, int minColumns) {
		// The result width is the longest row or minColumns, whichever is larger. Null rows become
		// rows of padString only.
		int rowSize = array.length;
		int maxColumnSize = minColumns;
		for (int i = 0; i < rowSize; i++) {
			if (array[i] != null) {
				maxColumnSize = Math.max(maxColumnSize, array[i].length);
			}
		}
		
		String[][] result = new String[rowSize][maxColumnSize];
		for (int i = 0; i < result.length; i++) {
			for (int j = 0; j < result[i].length; j++) {
				if (array[i] != null && j < array[i].length) {
					result[i][j] = array[i][j];
				} else {
					result[i][j] = padString;
				}
			}
		}
		return result;
	}

	public static String[] column(String[][] array, int columnIndex) {
		int rowSize = array.length;
		String[] columnContent = new String[rowSize];
		for (int i = 0; i < rowSize; i++) {
			columnContent[i] = array[i][columnIndex];
		}
		return columnContent;
	}

	public static int columnCount(double[][] ar2d) {
		// The column count is taken from the first row.
		return ar2d.length > 0 ? ar2d[0].length : 0;
	}

	public static double[][] selectColumns(double[][] ar2d, int... columnIndices) {
		double[][] result = new double[ar2d.length][columnIndices.length];
		for (int row = 0; row < ar2d.length; row++) {
			for (int i = 0; i < columnIndices.length; i++) {
				int col = columnIndices[i];
				result[row][i] = ar2d[row][col];
			}
		}
		return result;
	}

	/** Returns last column of a matrix */
	public static double[][] lastColumn(double[][] input) {
		// Takes each row's own last element, so rows may differ in length but must be non-empty.
		// Each result row is a one-element array.
		double[][] result = new double[input.length][];
		for (int i = 0; i < input.length; i++) {
			int length = input[i].length;
			result[i] = new double[] {input[i][length - 1]};
		}
		return result;
	}

	/** Assert that min <= num <= max
	 * 
	 * @param min inclusive lower bound
	 * @param max inclusive upper bound
	 * @param num checked number */
	public static void checkRange(int max, int min, int num) {
		// The arguments come in the order max, min, num. A negative min also throws.
		if (num < min || min < 0 || num > max) {
			throw new RuntimeException("Internal data error");
		}
	}
	
	/** Computes the determinant of a matrix 1x1 to 3x3. */
	public static double determinant(double[][] m) {
		// The size is taken from the first row's length. The 3 x 3 case expands along the first
		// row.
		switch (m[0].length) {
			case 1:
				return m[0][0];
			case 2:
				return m[0][0] * m[1][1] - m[0][1] * m[1][0];
			case 3:
				return
					m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) + 
					m[0][1] * (m[1][2] * m[2][0] - m[1][0] * m[2][2]) + 
					m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
			default:
				throw new RuntimeException("Determinant of matrix is only supported for matrices of size at most 3x3.");
		}
	}

	/** Compute discrete Fourier transform of a function with given frequencies at given times. */
	public static Complex[] dft(final double[] function, final double[] frequencies, final double[] times) {
    	// Each output is the sum over j of function[j] times exp(-2 pi i t f), with t = times[i]
    	// and f = frequencies[j], without normalization. function and frequencies must have the
    	// same length.
    	Complex[] out = new Complex[times.length];
    	for (int i = 0; i < times.length; i++) {
    		double real = 0.0;
    		double imag = 0.0;
    		for (int j = 0; j < function.length; j++) {
    			real += function[j] * Math.cos(-2.0 * Math.PI * times[i] * frequencies[j]);
    			imag += function[j] * Math.sin(-2.0 * Math.PI * times[i] * frequencies[j]);
    		}
    		out[i] = new Complex(real, imag);
    	}
    	return out;
    }

	/**
	 * Given two arrays sorted in the same order, this method merges both arrays
	 * into a sorted array and returns the result. The resulting array is sorted
	 * in the same order as both the input arrays.
	 * 
	 * @param arr1
	 * @param arr2
	 * @return resulting sorted array.
	 */
	public static double[] mergeSorted(double[] arr1, double[] arr2)
	{
		// The comparison uses <, which merges ascending inputs. On equal values, arr2's element
		// comes first. Example: [1, 3] and [1, 2] give [1, 1, 2, 3], with the first 1 taken from
		// arr2.
		int i = 0,j = 0,k=0;
		double[] result = new double[arr1.length+arr2.length];
		while(k<result.length)
				{
			if(j==arr2.length 
				||(i<arr1.length && arr1[i] < arr2[j]))
					{
						result[k] = arr1[i];
						i=i+1;
					}
					else
					{
						result[k] = arr2[j];
						j=j+1;
					}
			k=k+1;
				}
		return result;
	}

	/**
	 * @param nums
	 * @return whether the array is sorted in ascending order or not
	 */
	public static boolean isSorted(double[] nums)
	{
		for(int i = 1; i < nums.length; i++)
		{
			if(nums[i] < nums[i-1])
				return false;
		}
		return true;
	}
	
	/**
	 * @param nums
	 * @return whether the array is sorted in ascending order or not
	 */
	public static boolean isSorted(int[] nums)
	{
		for(int i = 1; i < nums.length; i++)
		{
			if(nums[i] < nums[i-1])
				return false;
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T[] repeatTo(T[] tt, int numElements) {
		// Cycles through tt. Example: [a, b] repeated to 5 gives [a, b, a, b, a]. tt must be
		// non-empty when numElements is positive.
		T[] result = (T[]) Array.newInstance(tt.getClass().getComponentType(), numElements);
		for (int i = 0; i < result.length; i++) result[i] = tt[i % tt.length];
		return result;
	}

	/** Calculate pairwise [minimum, maximum] for given array of arrays. */
	public static double[][] minMax(double[][] x) {
		// result[0] holds column minima and result[1] column maxima, with the width taken from the
		// first row. Math.min and Math.max propagate NaN.
		int n = x[0].length;
		double[][] result = new double[2][n];
		for (int i = 0; i < x.length; i++) {
			for (int j = 0; j < n; j++) {
				double y = x[i][j];
				if (i == 0) {
					result[0][j] = y;
					result[1][j] = y;
				} else {
					result[0][j] = Math.min(result[0][j], y);
					result[1][j] = Math.max(result[1][j], y);
				}
			}
		}
		return result;
	}
	
	public static double angleWithFirstAxis(double[] v) {
		// e is the unit vector along the first axis. An empty v gives norm 0 and throws.
		double[] e = new double[v.length];
		if (e.length > 0) e[0] = 1.0;
		return ArrayUtil.angle(v, e);
	}

	public static double angle(double[] a, double[] b) {
		// Both vectors must be non-zero.
		if (ArrayUtil.norm(a) == 0 || ArrayUtil.norm(b) == 0) {
			throw new FlException("Cannot calculate angle of zero vector");
		}
		else {
			final double cosinus = ArrayUtil.dot(ArrayUtil.normalized(a), normalized(b));
			// Rounding can push the dot product of two unit vectors slightly past 1 or -1, where
			// Math.acos returns NaN, so the cosine is clamped first.
			return Math.acos(cosinus > 1 ? 1 : (cosinus < -1 ? -1 : cosinus));
		}
	}

	/** 
	 * Find indices of each unique value. Unsorted. A null array gives an empty map.
	 */
	public static Map<Integer, List<Integer>> groupIndices(int[] array) {
		// Each list is ascending because indices are visited in order.
		Map<Integer, List<Integer>> result = new HashMap<>();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (!result.containsKey(array[i])) {
					result.put(array[i], new ArrayList<>());
				}
				result.get(array[i]).add(i);
			}
		}
		return result;
	}

	/** Returns the indices by split positons. The first index is -1, the last one is size. */
	private static List<int[]> segmentsOf(int size, Set<Integer> splitsIncluding0) {
		// Each pair is (previous split or -1, next split or size). Example: size 5 with splits {1,
		// 3} gives [-1, 1], [1, 3], [3, 5].
		List<int[]> segments = new ArrayList<>();
		int a = -1;
		for (int i = 0; i < size; i++) {
			if (splitsIncluding0.contains(i)) {
				segments.add(new int[]{a, i});
				a = i;
			}
		}
		segments.add(new int[]{a, size});
		return segments;
	}
	
	/** For every index of the right list, finds the matching index of the left list based on key and fallback keys (0-based). */
	public static int[] matchIndices(String[] leftKey, double[] leftFallbackKey, String[] rightKey, double[] rightFallbackKey) {
		// Returns, for every right index, the left index paired with it. A key that occurs exactly
		// once on each side pairs its two indices. Fallback keys then do the same for indices that
		// are still free. Every right index left over takes a free left index lying between the
		// targets of its nearest paired neighbours. Example: left keys [a, b, c] and right keys
		// [b, x, c] pair right 0 with left 1 and right 2 with left 2. Right 1 finds no free left
		// index between 1 and 2, so it reuses 1, giving [1, 1, 2].
		Set<Integer> matchedLeftIndices = new HashSet<>();
		Set<Integer> matchedRightPrimarily = new HashSet<>();
		if (leftKey != null && leftFallbackKey != null) ErrorUtil.assertValid(leftKey.length == leftFallbackKey.length);
		if (rightKey != null && rightFallbackKey != null) ErrorUtil.assertValid(rightKey.length == rightFallbackKey.length);
		// Each side's length comes from whichever of its two key arrays is given, so at least one
		// of them must be non-null.
		int left = leftKey != null ? leftKey.length : leftFallbackKey.length;
		int right = rightKey != null ? rightKey.length : rightFallbackKey.length;

		// return value: target index for each right index, -1 if not found
		int[] matchedPositions = newIntArray(right, -1);
		
		// With no left entries nothing can be paired, so every position is returned as -1 before
		// the final non-negative check is reached.
		if (left == 0) return matchedPositions;
		
		// first pass: resolve by full key
		if (leftKey != null && rightKey != null) {
			Map<String, List<Integer>> leftKeyToIndices = new HashMap<>();
			Map<String, List<Integer>> rightKeyToIndices = new HashMap<>();
			
			for (int i = 0; i < leftKey.length; i++) {
				// Null keys are never indexed, so they can only be paired by the later passes.
				if (leftKey[i] != null) {
					leftKeyToIndices.computeIfAbsent(leftKey[i], s -> new ArrayList<>()).add(i);
				}
			}
			for (int j = 0; j < rightKey.length; j++) {
				if (rightKey[j] != null) {
					rightKeyToIndices.computeIfAbsent(rightKey[j], s -> new ArrayList<>()).add(j);
				}
			}
			
			// A key is used only if it appears exactly once on each side. A key repeated on either
			// side is ambiguous and is left to the later passes.
			for (String key : rightKeyToIndices.keySet()) {
				if (rightKeyToIndices.get(key).size() > 1) continue;
				if (!leftKeyToIndices.containsKey(key)) continue;
				if (leftKeyToIndices.get(key).size() != 1) continue;
				int correspondingRight = rightKeyToIndices.get(key).get(0);
				int correspondingLeft = leftKeyToIndices.get(key).get(0);
				matchedPositions[correspondingRight] = correspondingLeft;
				matchedLeftIndices.add(correspondingLeft);
				matchedRightPrimarily.add(correspondingRight);
			}
		}

		// second pass: resolve by fallback key
		if (leftFallbackKey != null && rightFallbackKey != null) {
			// The fallback values are boxed into Double map keys, so they match by Double.equals:
			// NaN matches NaN, while 0.0 and -0.0 do not match.
			Map<Double, List<Integer>> leftFallbackKeyToIndices = new HashMap<>();
			Map<Double, List<Integer>> rightFallbackKeyToIndices = new HashMap<>();
			for (int i = 0; i < leftFallbackKey.length; i++) {
				leftFallbackKeyToIndices.computeIfAbsent(leftFallbackKey[i], d -> new ArrayList<>()).add(i);
			}
			for (int j = 0; j < rightFallbackKey.length; j++) {
				rightFallbackKeyToIndices.computeIfAbsent(rightFallbackKey[j], d -> new ArrayList<>()).add(j);
			}
			for (Double dkey : rightFallbackKeyToIndices.keySet()) {
				if (rightFallbackKeyToIndices.get(dkey).size() > 1) continue;
				if (!leftFallbackKeyToIndices.containsKey(dkey)) continue;
				if (leftFallbackKeyToIndices.get(dkey).size() != 1) continue;
				int correspondingRight = rightFallbackKeyToIndices.get(dkey).get(0);
				int correspondingLeft = leftFallbackKeyToIndices.get(dkey).get(0);
				// A fallback pair is dropped when either of its indices was already paired, so a
				// full-key match always takes precedence over a fallback match.
				if (matchedLeftIndices.contains(correspondingLeft)) continue;
				if (matchedRightPrimarily.contains(correspondingRight)) continue;
				matchedPositions[correspondingRight] = correspondingLeft;
				matchedLeftIndices.add(correspondingLeft);
				matchedRightPrimarily.add(correspondingRight);
			}
		}

		// third pass: resolve fallback
		// for each not matched right index, find nearest matched left index
		for (int[] segment : segmentsOf(right, matchedRightPrimarily)) {
			int a = segment[0];
			int b = segment[1];
			int targetLeft = (a < 0 ? -1 : matchedPositions[a]);
			int targetRight = (b >= right ? left : matchedPositions[b]);
			// Adjacent paired indices leave nothing between them to resolve.
			if (b - a <= 1) continue;
			// The neighbours' targets may run in descending order. Swapping them gives an
			// ascending window of candidate left indices.
			if (targetLeft > targetRight) {
				int x = targetLeft;
				targetLeft = targetRight;
				targetRight = x;
			}
			ErrorUtil.assertValid(targetLeft < targetRight);
			
			List<Integer> range = new ArrayList<>();
			// Candidates are the left indices strictly inside the window that no pair has claimed
			// yet, in ascending order.
			for (int i = targetLeft + 1; i < targetRight; i++) {
				if (!matchedLeftIndices.contains(i)) range.add(i);
			}
			// With no free candidate, the run reuses a neighbour's target. It prefers the lower
			// one when that is a real left index, and otherwise takes the upper one.
			if (range.size() == 0) {
				if (targetLeft >= 0) {
					range.add(targetLeft);
				} else if (targetRight < left) {
					range.add(targetRight);
				} else {
					ErrorUtil.assertValid(false);
					continue;
				}
			}
			int matchedIndex = 0;
			// Unpaired right indices take the candidates in order. Once the candidates run out the
			// last one is repeated, so several right indices can share one left index.
			for (int i = a + 1; i < b; i++) {
				int targetIdx = range.get(matchedIndex);
				matchedPositions[i] = targetIdx;
				matchedLeftIndices.add(targetIdx);
				matchedRightPrimarily.add(i);
				if (matchedIndex + 1 < range.size()) matchedIndex++;
			}
		}
		
		// After the third pass every right index is expected to hold a left index.
		for (int position : matchedPositions) {
			ErrorUtil.assertValid(position >= 0);
		}
		
		return matchedPositions;
	}

	public static BitSet toBitSet(boolean[] array) {
		BitSet bitSet = new BitSet();
		for (int i = 0; i < array.length; i++) {
			if (array[i]) {
				bitSet.set(i);
			}
		}
		return bitSet;
	}
}
