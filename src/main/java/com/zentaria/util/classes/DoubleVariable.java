package com.zentaria.util.classes;

import com.zentaria.util.methods.ArrayUtil;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The class acts as a tensor with double as its primary data type. Rank fewerer than four is preferred for code clearity, but higher ranks are possible. It is therefor assumed that the rank is clear from context.
 * 
 */
public class DoubleVariable {

	/** Size of an array with one row and one column */
	private final static int[] SIZE_1X1 = { 1, 1 };
	/** Size of an array with three row and one column */
	private final static int[] SIZE_3X1 = { 3, 1 };

	/**
	 * Elements are kept in column-major order, first index fastest. Determinant, inverse,
	 * minus(double[]) and every flat loop rely on this order.
	 */
	private double[] expressions;
	/**
	 * This always has at least two entries, because the constructor pads shorter sizes, so size[1]
	 * is always readable.
	 */
	protected int[] size;

	/** A static size int array of size [3,3]. */
	private final static int[] SIZE_3X3 = { 3, 3 };

	/**
	 * Primary constructor for a single double value based DoubleVariable.
	 */
	public DoubleVariable(double value) {
		// No sizes gives {1,1}, so set with no index writes element 0.
		this();
		set(value);
	}

	/**
	 * Constructor parsing a single double value from a string.
	 */
	public DoubleVariable(String value) {
		this(Double.parseDouble(value));
	}

	/**
	 * Construct a vector
	 */
	public DoubleVariable(double[] vector) {
		// An empty array gives size {0,1}.
		this(new int[] { vector.length });
		for (int i = 0; i < vector.length; i++) {
			set(vector[i], i);
		}
	}

	/**
	 * Constructor parsing a vector from strings.
	 */
	public DoubleVariable(String[] value) {
		this(ArrayUtil.parseDoubleValues(value));
	}

	/**
	 * Construct a matrix
	 */
	public DoubleVariable(double[][] matrix) {
		// The column count comes from the first row. An empty array gives size {0,0}.
		this(matrix.length, matrix.length > 0 ? matrix[0].length : 0);
		for (int i = 0; i < size[0]; i++) {
			for (int j = 0; j < size[1]; j++) {
				set(matrix[i][j], i, j);
			}
		}
	}

	/**
	 * Constructor parsing a matrix from strings.
	 */
	public DoubleVariable(String[][] matrix) {
		this(ArrayUtil.parseDoubleMatrix(matrix));
	}

	/**
	 * Construct an empty Tensor
	 */
	public DoubleVariable(int... size) {
		if (size.length == 0) {
			this.size = new int[] { 1, 1 };
		} else if (size.length == 1) {
			this.size = new int[] { size[0], 1 };
		} else {
			// Two or more extents are kept as given, not copied, so the caller's array becomes
			// this size. Clone and getEmptyCopy(size) therefore share the size array with the
			// source.
			this.size = size;
		}
		int length = 1;
		for (int i : size) {
			length *= i;
		}
		expressions = new double[length];
	}

	@Override
	public DoubleVariable clone() {
		DoubleVariable n = getEmptyCopy(size);
		for (int i = 0; i < expressions.length; i++) {
			n.expressions[i] = expressions[i];
		}
		return n;
	}

	/**
	 * The result holds zeros, which sum and mul depend on when they accumulate into it.
	 */
	public DoubleVariable getEmptyCopy(int[] size) {
		DoubleVariable n = new DoubleVariable(size);
		Arrays.fill(n.expressions, 0);
		return n;
	}

	/**
	 * @return the size
	 */
	public int[] getSize() {
		// This returns the internal array, so changing it reshapes this object without resizing
		// the elements.
		return size;
	}

	public int length() {
		int length = 1;
		for (int i : size) {
			length *= i;
		}
		return length;
	}

	/**
	 * Adds a scalar value to every element in tensor.
	 * 
	 * @param value value to be added
	 * @return sum of this and the scalar
	 */
	public DoubleVariable plus(double value) {
		DoubleVariable n = getEmptyCopy(size);
		for (int i = 0; i < expressions.length; i++) {
			n.expressions[i] = expressions[i] + value;
		}
		return n;
	}

	/**
	 * Adds two coercible objects with possible different ranks.
	 * 
	 * @param other object that must be added (must have equal or coercible size to
	 *              this object)
	 * @return sum of this and the other object
	 */
	public DoubleVariable plus(DoubleVariable other) {
		DoubleVariable n = getEmptyCopy(size);
		double[] oExpressions = other.getExpressions();
		// Sizes must match exactly, trailing 1s included, so {3,1} and {3,1,1} differ. Only other
		// is broadcast as a scalar; a scalar plus a tensor throws.
		if (Arrays.equals(size, other.getSize())) {
			for (int i = 0; i < expressions.length; i++) {
				n.expressions[i] = expressions[i] + oExpressions[i];
			}
		} else if (other.isScalar()) {
			for (int i = 0; i < expressions.length; i++) {
				n.expressions[i] = expressions[i] + oExpressions[0];
			}
		} else {
			throw new RuntimeException("Matrix dimensions must agree.");
		}
		return n;
	}

	/**
	 * Subtracts a scalar value to every element in tensor.
	 * 
	 * @param value value to be subracted
	 * @return subtraction of this and the scalar
	 */
	public DoubleVariable minus(double value) {
		DoubleVariable n = getEmptyCopy(size);
		for (int i = 0; i < expressions.length; i++) {
			n.expressions[i] = expressions[i] - value;
		}
		return n;
	}

	/**
	 * values are matched to elements in flat column-major order and must equal the element count
	 * exactly.
	 */
	public DoubleVariable minus(double[] values) {

		DoubleVariable n = getEmptyCopy(size);
		if (values.length == expressions.length) {
			for (int i = 0; i < expressions.length; i++) {
				n.expressions[i] = expressions[i] - values[i];
			}
		} else {
			throw new RuntimeException("Vector lengths must agree.");

		}
		return n;
	}

	/**
	 * Negates every element in the tensor.
	 * 
	 * @return negated copy of this object
	 */
	public DoubleVariable uminus() {
		DoubleVariable n = getEmptyCopy(size);
		for (int i = 0; i < expressions.length; i++) {
			n.expressions[i] = -expressions[i];
		}
		return n;
	}

	/**
	 * Convenient method to subtract another object
	 * 
	 * @param other object to be subtracted
	 * @return subtraction of this and the other object
	 */
	public DoubleVariable minus(DoubleVariable other) {
		// Because this goes through plus, a scalar other is broadcast, but a scalar minus a tensor
		// throws.
		return plus(other.uminus());
	}

	/**
	 * Multiplication of this tensor with a scalar value.
	 * 
	 * @param value scalar value
	 * @return multiplied tensor
	 */
	public DoubleVariable mul(double value) {
		DoubleVariable n = getEmptyCopy(size);
		for (int i = 0; i < expressions.length; i++) {
			n.expressions[i] = expressions[i] * value;
		}
		return n;
	}

	/**
	 * Multiplication with another tensor, contracting the last index of this with
	 * the first index of the other object.
	 * 
	 * @param other object that must be multiplied (must have equal or coercible size
	 *              to this object)
	 * @return product of this and the other object
	 */
	public DoubleVariable mul(DoubleVariable other) {
		DoubleVariable n;
		double[] oExpressions = other.getExpressions();
		// The scalar test on other comes first, so a product of two scalars takes the shape of
		// this.
		if (other.isScalar()) {
			n = getEmptyCopy(size);
			for (int i = 0; i < expressions.length; i++) {
				n.expressions[i] = expressions[i] * oExpressions[0];
			}
			return n;
		}
		if (isScalar()) {
			// Scalar times tensor takes other's size array as its shape.
			n = getEmptyCopy(other.getSize());
			for (int i = 0; i < oExpressions.length; i++) {
				n.expressions[i] = expressions[0] * oExpressions[i];
			}
			return n;
		}
		// The last extent of this is contracted with the first of other and the rest are
		// concatenated. {2,3} times {3,4} gives {2,4}, and a column {3,1} times a row {1,3} gives
		// the outer product {3,3}.
		if (size[size.length - 1] == other.getSize()[0]) {
			int[] newSize = new int[size.length + other.getSize().length - 2];
			System.arraycopy(size, 0, newSize, 0, size.length - 1);
			System.arraycopy(other.getSize(), 1, newSize, size.length - 1, other.getSize().length - 1);
			n = getEmptyCopy(newSize);

			TensorIndexIterator myit = new TensorIndexIterator(size, true, size.length - 2);
			TensorIndexIterator oit = new TensorIndexIterator(other.getSize(), false, 1);
			// For each value of the shared index, both iterators are set to it and products are
			// accumulated into n, which relies on n starting at zero.
			for (int jN = 0; jN < other.getSize()[0]; jN++) {
				myit.setIndex(size.length - 1, jN);
				oit.setIndex(0, jN);
				for (int[] ii : myit) {
					for (int[] oi : oit) {
						int[] ni = new int[newSize.length];
						System.arraycopy(ii, 0, ni, 0, size.length - 1);
						System.arraycopy(oi, 1, ni, size.length - 1, other.getSize().length - 1);
						n.set(n.get(ni) + get(ii) * other.get(oi), ni);
					}
				}
			}
			return n;
		}
		throw new RuntimeException("Inner matrix dimensions must agree.");
	}

	/**
	 * Division of this with a scalar value.
	 * 
	 * @param value divisor
	 * @return quotient
	 */
	public DoubleVariable div(double value) {
		DoubleVariable n = getEmptyCopy(size);
		for (int i = 0; i < expressions.length; i++) {
			n.expressions[i] = expressions[i] / value;
		}
		return n;
	}

	public DoubleVariable div(DoubleVariable other) {
		DoubleVariable n = getEmptyCopy(size);
		if (other.isScalar()) {
			for (int i = 0; i < expressions.length; i++) {
				// other is read at (0,0). Division by zero follows IEEE rules and yields infinite
				// or NaN values.
				n.expressions[i] = expressions[i] / other.get(0, 0);
			}
			return n;
		}

		throw new RuntimeException("Division can only be made with scalars.");
	}

	/**
	 * The element-wise exponent operation.
	 * 
	 * @param value exponent
	 * @return element-wise power
	 */
	public DoubleVariable power(double value) {
		DoubleVariable n = getEmptyCopy(size);
		for (int i = 0; i < expressions.length; i++) {
			n.expressions[i] = Math.pow(expressions[i], value);
		}
		return n;
	}

	public DoubleVariable power(DoubleVariable other) {
		DoubleVariable n = getEmptyCopy(size);
		if (other.isScalar()) {
			for (int i = 0; i < expressions.length; i++) {
				n.expressions[i] = Math.pow(expressions[i], other.get(0, 0));
			}
			return n;
		}

		throw new RuntimeException("Power can only be made with scalars.");
	}

	/**
	 * Transpose operation. For two-d arrays, this is a standard transpose.
	 * 
	 * Higher ranks are transposed from left to right, i.e. element[i][j][k] in the
	 * original is element[k][j][i] after transformation
	 * 
	 * 
	 * @return transposed tensor.
	 */
	public DoubleVariable transpose() {
		int[] revSize = new int[size.length];
		int k = size.length;
		for (int i : size) {
			revSize[--k] = i;
		}
		DoubleVariable transposed = getEmptyCopy(revSize);
		for (int[] ti : new TensorIndexIterator(size)) {
			int[] revInd = new int[ti.length];
			k = ti.length;
			for (int i : ti) {
				revInd[--k] = i;
			}
			transposed.set(get(ti), revInd);
		}
		return transposed;
	}

	/**
	 * Finds the value of the function method for every element in the tensor.
	 * 
	 * @param method name of the implemented method that must be applied for the
	 *               scalars.
	 * @return an object with same size of this.
	 */
	public DoubleVariable operator(String method) {
		DoubleVariable n = getEmptyCopy(size);
		try {
			// Only Math methods taking one double work. One returning another type, such as round,
			// fails at the Double cast with an unwrapped ClassCastException. An unknown name fails
			// even on an empty tensor, because the lookup comes first.
			Method oper = Math.class.getMethod(method, double.class);
			for (int i = 0; i < expressions.length; i++) {
				n.expressions[i] = (Double) oper.invoke(null, expressions[i]);
			}
			return n;
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable tOrE = e.getCause();
			throw new RuntimeException(tOrE != null ? tOrE : e);
		}
	}

	public boolean equals(DoubleVariable other) {
		double[] oExpressions = other.getExpressions();
		if (Arrays.equals(size, other.getSize())) {
			boolean equal = true;
			for (int i = 0; i < expressions.length; i++) {
				// The comparison is exact: NaN never equals itself, and 0.0 equals -0.0.
				equal &= expressions[i] == oExpressions[i];
			}
			return equal;
		} else
			return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DoubleVariable))
			return false;
		return equals((DoubleVariable) obj);
	}

	@Override
	public int hashCode() {
		// Adding 0.0 maps -0.0 to 0.0, so values that equals treats as equal hash alike.
		int h = Arrays.hashCode(size);
		for (double e : expressions) {
			h = 31 * h + Double.valueOf(e + 0.0).hashCode();
		}
		return h;
	}

	/**
	 * Vector-product between two vectors.
	 * 
	 * @param other object of same size as this.
	 * @return cross product between this and other.
	 */
	public DoubleVariable cross(DoubleVariable other) {
		// Rank 1 with an extent below 4 means 2 or 3 elements. A 2-element vector gets a zero
		// third component, so (1,0) x (0,1) gives (0,0,1) as {3,1}.
		if (rank() == 1 && size[0] < 4 && other.rank() == 1 && other.size[0] < 4) {
			DoubleVariable n = getEmptyCopy(SIZE_3X1);
			double[] aExp = expressions;
			double[] bExp = other.expressions;
			if (size[0] < 3) {
				aExp = new double[3];
				System.arraycopy(expressions, 0, aExp, 0, size[0]);
			}
			if (other.size[0] < 3) {
				bExp = new double[3];
				System.arraycopy(other.expressions, 0, bExp, 0, other.size[0]);
			}
			n.expressions[0] = aExp[1] * bExp[2] - aExp[2] * bExp[1];
			n.expressions[1] = aExp[2] * bExp[0] - aExp[0] * bExp[2];
			n.expressions[2] = aExp[0] * bExp[1] - aExp[1] * bExp[0];

			return n;
		} else {
			throw new RuntimeException("Cross-product can only be performed between vectors.");
		}
	}

	/**
	 * Inner product. For vectors this is the transpose of this multiplied with the
	 * other object, otherwise the product of this and the other object.
	 * 
	 * @param other second factor
	 * @return inner product
	 */
	public DoubleVariable dot(DoubleVariable other) {
		if (rank() == 1) {
			// Transposing the column {n,1} to {1,n} makes mul return the {1,1} sum of products, so
			// other must have n as its first extent.
			return transpose().mul(other);
		} else {
			return mul(other);
		}
	}

	/**
	 * @return a scalar object with the trace of this.
	 */
	public DoubleVariable trace() {
		if (isMatrix()) {
			DoubleVariable n = getEmptyCopy(SIZE_1X1);
			for (int i = 0; i < size[0]; i++) {
				n.expressions[0] += get(i, i);
			}
			return n;
		}
		throw new RuntimeException("Trace is only defined for square matrices.");
	}

	/**
	 * @return the norm of this.
	 */
	public DoubleVariable norm() {
		if (isScalar()) {
			return new DoubleVariable(Math.abs(get(0)));
		} else if (rank() < 2) {
			return new DoubleVariable(Math.sqrt(dot(this).get(0, 0)));
		} else
			throw new RuntimeException("Matrix or tensor norm not implemented yet.");
	}

	public DoubleVariable normalize() {
		if (rank() < 2) {
			// A zero vector gives 0/0, so every entry becomes NaN. A nonzero scalar becomes its
			// sign.
			return div(Math.sqrt(dot(this).get(0, 0)));
		} else {
			throw new RuntimeException("Matrix or tensor norm not implemented yet.");
		}
	}

	/**
	 * Returns the matrix with the given row and column removed
	 * 
	 * @param row row to remove
	 * @param col column to remove
	 * @return the sub matrix
	 */
	public DoubleVariable subMatrix(int row, int col) {
		// row and col must lie within the matrix; they are not range checked.
		if (!isScalar() && isMatrix()) {
			DoubleVariable n = getEmptyCopy(new int[] { size[0] - 1, size[1] - 1 });
			int nr = 0;
			for (int r = 0; r < size[0]; r++) {
				if (r == row)
					continue;
				int nc = 0;
				for (int c = 0; c < size[1]; c++) {
					if (c == col)
						continue;
					n.set(get(r, c), nr, nc++);
				}
				nr++;
			}

			return n;
		}

		throw new RuntimeException("It is only possible to find a sub matrix for rank 2 and size 2-by-2 or more");
	}

	/**
	 * Rank is the position of the last extent above 1: {3,1,1} has rank 1, but the row {1,3} has
	 * rank 2. Extents of 0 count like 1, so an empty {0,0} has rank 0 and passes isScalar.
	 */
	public int rank() {
		int rank = 0;
		for (int i = 0; i < size.length; i++) {
			if (size[i] > 1) {
				rank = i + 1;
			}
		}
		return rank;
	}

	/**
	 * Appends a column to the matrix filled with f
	 * 
	 * @param f value of the new elements
	 * @return the extended matrix
	 */
	public DoubleVariable addCol(double f) {
		if (rank() < 3) {
			DoubleVariable n = getEmptyCopy(new int[] { size[0], size[1] + 1 });
			for (int r = 0; r < size[0]; r++) {
				for (int c = 0; c < size[1]; c++) {
					n.set(get(r, c), r, c);
				}
			}
			for (int r = 0; r < size[0]; r++) {
				n.set(f, r, size[1]);
			}
			return n;
		} else {
			throw new RuntimeException("Cannot add columns to matrices of rank > 2");
		}
	}

	/**
	 * Appends a column to the matrix with the values of the vector f
	 * 
	 * @param f vector with one value per row
	 * @return the extended matrix
	 */
	public DoubleVariable addCol(DoubleVariable f) {
		if (rank() > 2) {
			throw new RuntimeException("Cannot add columns to matrices of rank > 2");
		}
		if (f.rank() != 1) {
			throw new RuntimeException("Input matrix must have rank == 1");
		}
		if (size[0] != f.size[0]) {
			throw new RuntimeException("Matrices must have the same number of rows");
		}
		DoubleVariable n = getEmptyCopy(new int[] { size[0], size[1] + 1 });
		for (int r = 0; r < size[0]; r++) {
			for (int c = 0; c < size[1]; c++) {
				n.set(get(r, c), r, c);
			}
		}
		for (int r = 0; r < size[0]; r++) {
			n.set(f.get(r, 0), r, size[1]);
		}
		return n;
	}

	/**
	 * Appends a row to the matrix filled with f
	 * 
	 * @param f value of the new elements
	 * @return the extended matrix
	 */
	public DoubleVariable addRow(double f) {
		if (rank() < 3) {
			DoubleVariable n = getEmptyCopy(new int[] { size[0] + 1, size[1] });
			for (int r = 0; r < size[0]; r++) {
				for (int c = 0; c < size[1]; c++) {
					n.set(get(r, c), r, c);
				}
			}
			for (int c = 0; c < size[1]; c++) {
				n.set(f, size[0], c);
			}
			return n;
		} else {
			throw new RuntimeException("Cannot add rows to matrices of rank > 2");
		}

	}

	/**
	 * Inserts a row in the matrix filled with f in row position row
	 * 
	 * @param row Row to insert in.
	 * @param f value of the new elements
	 * @return the extended matrix
	 */
	public DoubleVariable addRow(int row, double f) {
		if (rank() < 3) {
			DoubleVariable n = getEmptyCopy(new int[] { size[0] + 1, size[1] });
			int r = 0;
			// r becomes 1 once the new row is passed, so later positions read the old row one
			// above. For two rows and row 1, positions 0, 1 and 2 take old row 0, the new row and
			// old row 1. row must lie in 0..size[0].
			for (int r0 = 0; r0 <= size[0]; r0++) {
				if (r0 != row) {
					// Keep old row at positoin r0
					for (int c = 0; c < size[1]; c++) {
						n.set(get(r0 - r, c), r0, c);
					}
				} else {
					r++;
					// Add new row
					for (int c = 0; c < size[1]; c++) {
						n.set(f, row, c);
					}
				}
			}
			return n;
		} else {
			throw new RuntimeException("Cannot add rows to matrices of rank > 2");
		}

	}

	/**
	 * @param row a sub row
	 * @param col a sub col
	 * @return determinant of the sub matrix multiplied with +-1 depending on (row + col) % 2
	 */
	public DoubleVariable cofactor(int row, int col) {
		if (!isScalar() && isMatrix()) {
			// The sign is +1 when row + col is even, so (0,1) gets -1. The 1-by-1 minor of a
			// 2-by-2 counts as a scalar, and determinant handles it.
			return subMatrix(row, col).determinant().mul((row + col) % 2 == 0 ? 1 : -1);
		}

		throw new RuntimeException("Cofactor is only defined for square matrices.");
	}

	/**
	 * Find the scalar determinant up to 3-by-3 matrices.
	 * 
	 * @return the determinant as a scalar object
	 */
	public DoubleVariable determinant() {
		DoubleVariable n = getEmptyCopy(SIZE_1X1);
		if (!isMatrix()) {
			// A non-square input yields 0 rather than an error.
			n.expressions[0] = 0;
		} else
		// detect method
		{
			switch (size[0]) {
			case 1:
				n.expressions[0] = expressions[0];
				break;

			case 2:
				// With column-major storage, expressions[2] is (0,1) and expressions[1] is (1,0),
				// so this is a00*a11 - a01*a10.
				n.expressions[0] = expressions[0] * expressions[3] - expressions[2] * expressions[1];
				break;

			case 3:
				n.expressions[0] = expressions[0] * expressions[4] * expressions[8]
						+ expressions[3] * expressions[7] * expressions[2]
						+ expressions[6] * expressions[1] * expressions[5]
						- expressions[0] * expressions[7] * expressions[5]
						- expressions[3] * expressions[1] * expressions[8]
						- expressions[6] * expressions[4] * expressions[2];
				break;

			default:
				throw new RuntimeException("Determinant of matrix only supported up to 3-by-3 matrices.");
			}
		}
		return n;
	}

	public DoubleVariable inverse() {
		DoubleVariable n = getEmptyCopy(size);
		// The determinant is not checked for zero, so a singular matrix yields infinite or NaN
		// entries rather than an exception.
		DoubleVariable det = determinant();
		if (!isMatrix()) {
			throw new RuntimeException("Inverse of matrix requires square matrices.");
		}
		// detect method
		switch (size[0]) {
		case 1:
			n.expressions[0] = 1.0 / expressions[0];
			break;

		case 2:
			n.expressions[0] = expressions[3] / det.expressions[0];
			n.expressions[1] = -expressions[1] / det.expressions[0];
			n.expressions[2] = -expressions[2] / det.expressions[0];
			n.expressions[3] = expressions[0] / det.expressions[0];
			break;

		case 3:
			n.expressions[0] = (expressions[4] * expressions[8] - expressions[7] * expressions[5]) / det.expressions[0];
			n.expressions[1] = (expressions[7] * expressions[2] - expressions[1] * expressions[8]) / det.expressions[0];
			n.expressions[2] = (expressions[1] * expressions[5] - expressions[4] * expressions[2]) / det.expressions[0];

			n.expressions[3] = (expressions[6] * expressions[5] - expressions[3] * expressions[8]) / det.expressions[0];
			n.expressions[4] = (expressions[0] * expressions[8] - expressions[6] * expressions[2]) / det.expressions[0];
			n.expressions[5] = (expressions[3] * expressions[2] - expressions[0] * expressions[5]) / det.expressions[0];

			n.expressions[6] = (expressions[3] * expressions[7] - expressions[6] * expressions[4]) / det.expressions[0];
			n.expressions[7] = (expressions[6] * expressions[1] - expressions[0] * expressions[7]) / det.expressions[0];
			n.expressions[8] = (expressions[0] * expressions[4] - expressions[3] * expressions[1]) / det.expressions[0];
			break;

		default:
			throw new RuntimeException("Inverse of matrix only supported up to 3-by-3 matrices.");
		}

		return n;
	}

	public boolean isScalar() {
		if (rank() == 0) {
			return true;
		}
		return false;
	}

	public boolean isVector() {
		// Only rank 1 with exactly three entries counts; a 2-element vector does not.
		if (rank() == 1 && size[0] == 3) {
			return true;
		}
		return false;
	}

	public boolean isMatrix() {
		// Scalars count as square matrices, so trace, determinant and inverse accept them. A size
		// such as {3,3,1} also passes.
		if ((rank() == 2 && size[0] == size[1]) || isScalar()) {
			return true;
		}
		return false;
	}

	/**
	 * Stringify the object as right-aligned columns, one line per row
	 */
	@Override
	public String toString() {
		// Only the first two dimensions are printed. Each column is one wider than its longest
		// value: 1.0 and -12.5 give width 6, printed as "   1.0" and " -12.5".
		int[] maxLen = new int[size[1]];
		for (int r = 0; r < size[0]; r++) {
			for (int c = 0; c < size[1]; c++) {
				maxLen[c] = Math.max(maxLen[c], String.valueOf(get(r, c)).length());
			}
		}

		StringBuilder b = new StringBuilder();
		for (int r = 0; r < size[0]; r++) {
			for (int c = 0; c < size[1]; c++) {
				b.append(padLeft(maxLen[c] + 1, String.valueOf(get(r, c))));
			}
			b.append('\n');
		}
		return b.toString();
	}

	private static String padLeft(int size, String s) {
		// A string longer than size is kept whole, not cut.
		char[] buf = new char[Math.max(size, s.length())];
		Arrays.fill(buf, 0, buf.length, ' ');
		System.arraycopy(s.toCharArray(), 0, buf, buf.length - s.length(), s.length());
		return String.copyValueOf(buf);
	}

	/**
	 * This returns the internal array, so writes through it change this object.
	 */
	public double[] getExpressions() {
		return expressions;
	}

	/**
	 * Return 2-d representation of the object. If a positive number of keep entries
	 * are given, only those columns are kept in the array and the order is taken
	 * from keep.
	 * 
	 * Only works for rank fewer than 3. For higher ranks, higher index 0 ranks are
	 * removed.
	 * 
	 * @param keep column entries to keep
	 * @return a 2d-double array of the object
	 */
	public double[][] toArray(int... keep) {
		boolean keepSet = keep.length > 0;
		// keep selects and orders columns: with keep {2,0}, result column 0 is tensor column 2.
		int continues = size.length < 2 ? 1 : keepSet ? keep.length : size[1];
		double[][] res = new double[size[0]][continues];
		for (int i = 0; i < res.length; i++) {
			for (int j = 0; j < res[i].length; j++) {
				res[i][j] = get(i, keepSet ? keep[j] : j);
			}
		}
		return res;
	}

	/**
	 * A call with one int argument binds here, not to the varargs overload, so toArray(j) returns
	 * column j as a flat array. Pass an int array to get a single kept column as a 2-d result.
	 */
	public double[] toArray(int h) {
		double[] res = new double[size[0]];
		for (int i = 0; i < size[0]; i++) {
			res[i] = get(i, h);
		}
		return res;
	}

	public DoubleVariable getCol(int h) {
		// The column becomes a vector of size {size[0],1}.
		return new DoubleVariable(toArray(h));
	}

	/**
	 * Get an object element with index
	 * 
	 * @param x index per dimension
	 * @return Element at index x
	 */
	public double get(int... x) {
		// Storage is column-major, with the first index varying fastest. For size {3,2}, index
		// (1,1) is position 1 + 3*1 = 4. Missing trailing indices count as 0, and extra indices
		// must be 0. Only the flat position is range checked, so on size {3,3} the index (3,0)
		// reaches element (0,1).
		int pos = 0;
		int step = 1;
		for (int i = 0; i < x.length; i++) {
			if (i < size.length) {
				pos += step * x[i];
				step *= size[i];
			} else if (x[i] != 0) {
				throw new RuntimeException("Tensor index out of bounds");
			}
		}
		return expressions[pos];
	}

	/**
	 * Set the object element at index x with the value d
	 * 
	 * @param d new value
	 * @param x index per dimension
	 * @return this object
	 */
	public DoubleVariable set(double d, int... x) {
		int pos = 0;
		int step = 1;
		for (int i = 0; i < x.length; i++) {
			if (i < size.length) {
				pos += step * x[i];
				step *= size[i];
			} else if (x[i] != 0) {
				throw new RuntimeException("Tensor index out of bounds");
			}
		}
		expressions[pos] = d;
		return this;
	}

	/**
	 * Set row i of this to be f for each column element
	 * 
	 * @param i row to set, at most one after the last row
	 * @param f value of the row elements
	 * @return a copy with the row set
	 */
	public DoubleVariable setRow(int i, double f) {
		// i equal to size[0] appends a row, and a smaller i replaces row i in a copy. Rank 0 is
		// rejected.
		if (rank() > 0 && i <= size[0]) {
			DoubleVariable n = getEmptyCopy(new int[] { Math.max(size[0], i + 1), size[1] });
			for (int r = 0; r < n.size[0]; r++) {
				if (r != i) {
					for (int c = 0; c < n.size[1]; c++) {
						n.set(get(r, c), r, c);
					}
				} else {
					for (int c = 0; c < n.size[1]; c++) {
						n.set(f, i, c);
					}
				}
			}
			return n;
		} else {
			if (i > size[0]) {
				throw new RuntimeException("Can only add a row after the last one");
			}
			throw new RuntimeException("Dimensions do not match");
		}
	}

	/**
	 * Test if this is a rank two or rank four array and symmetric within a given
	 * tolerance
	 * 
	 * @param zeroTolerance largest allowed difference
	 * @return true if symmetric
	 */
	public boolean isSymmetric(double zeroTolerance) {
		if (isMatrix()) {
			int[] s = getSize();
			for (int r = 0; r < s[0]; r++) {
				for (int c = r + 1; c < s[1]; c++) {
					if (Math.abs(get(r, c) - get(c, r)) > zeroTolerance) {
						return false;
					}
				}
			}
			return true;
		} else if (isScalar()) {
			return false;
		} else if (rank() == 4) {
			int[] s = getSize();
			// Only index pairs with i < j are visited. Each entry is compared with its indices
			// swapped within each pair and between the pairs. Both pairs use the extents s[0] and
			// s[1].
			for (int i01 = 0; i01 < s[0]; i01++) {
				for (int j01 = i01 + 1; j01 < s[1]; j01++) {
					for (int i23 = 0; i23 < s[0]; i23++) {
						for (int j23 = i23 + 1; j23 < s[1]; j23++) {
							double q = get(i01, j01, i23, j23);
							if (Math.abs(q - get(i01, j01, j23, i23)) > zeroTolerance)
								return false;
							if (Math.abs(q - get(j01, i01, i23, j23)) > zeroTolerance)
								return false;

							if (Math.abs(q - get(i23, j23, i01, j01)) > zeroTolerance)
								return false;
							if (Math.abs(q - get(j23, i23, j01, i01)) > zeroTolerance)
								return false;

							if (Math.abs(q - get(j23, i23, i01, j01)) > zeroTolerance)
								return false;
							if (Math.abs(q - get(i23, j23, j01, i01)) > zeroTolerance)
								return false;
							if (Math.abs(q - get(j23, i23, j01, i01)) > zeroTolerance)
								return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	public DoubleVariable getDiagonal() {
		if (!isMatrix()) {
			throw new RuntimeException("toDiagonal cannot be done for matrices.");
		} else {
			// The diagonal is returned as a column {n,1}.
			DoubleVariable n = getEmptyCopy(new int[] { size[0], 1 });
			for (int i = 0; i < size[0]; i++) {
				n.set(get(i, i), i);
			}
			return n;
		}

	}

	/**
	 * Sum out a dimension
	 * 
	 * @param d dimension to sum over
	 * @return the summed tensor
	 */
	public DoubleVariable sum(int d) {
		if (isScalar()) {
			// This returns this itself, not a copy, for a scalar, and also when dimension d is
			// absent or already 1. Changing the result then changes this object.
			return this;
		} else if (size.length > d && size[d] != 1) {
			int[] newSize = new int[size.length];
			System.arraycopy(size, 0, newSize, 0, newSize.length);
			newSize[d] = 1;
			DoubleVariable n = getEmptyCopy(newSize);
			// Each element is added into the index with dimension d set to 0, so summing dimension
			// 1 of {2,3} gives the row sums as {2,1}.
			for (int[] i : new TensorIndexIterator(size, false)) {
				int[] m = new int[i.length];
				System.arraycopy(i, 0, m, 0, m.length);
				m[d] = 0;
				n.set(n.get(m) + get(i), m);
			}
			return n;
		} else {
			return this;
		}

	}
}
