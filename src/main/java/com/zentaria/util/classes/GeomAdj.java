package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * A class for storing adjacency information between geometric entities.
 */
public class GeomAdj implements Serializable {
	/**
	 * Row layout of adjacency[dim][adjDim] and orientation[dim][adjDim]: below the highest
	 * dimension, entity i (1-based) sits in row i, and row 0 exists but the index checks never
	 * reach it. In the highest dimension, index i sits in row i + finiteVoidCount, so void indices
	 * -finiteVoidCount..0 fill rows 0..finiteVoidCount and the domains 1..n follow. Neighbour
	 * indices of the highest dimension are stored unshifted and are ≤ 0 for voids.
	 */
	private final int maxDim;
	private final int[] entityCounts;
	private final int finiteVoidCount;
	private final int[][][][] adjacency;
	private final byte[][][][] orientation;
	/**
	 * Per adjacent dimension, the merged void rows are filled lazily by computeVoidAdjacency.
	 * voidOrientation is filled only for the dimension one below the highest.
	 */
	private final int[][] voidAdjacency;
	private final byte[][] voidOrientation;

	/**
	 * Creates a GeomAdj instance for storing adjacency information between geometric entities.
	 * 
	 * @param entityCounts the number of entities of each dimension in the geometry
	 * @param finiteVoidCount the number of finite void entities in the geometry
	 */
	public GeomAdj(int[] entityCounts, int finiteVoidCount) {
		this.maxDim = entityCounts.length - 1;
		// Kept as passed, not copied.
		this.entityCounts = entityCounts;
		this.finiteVoidCount = finiteVoidCount;
		// Each dimension pair stays null until setAdjacency fills it; reading an unset pair throws
		// NullPointerException.
		adjacency = new int[maxDim + 1][maxDim + 1][][];
		orientation = new byte[maxDim + 1][maxDim + 1][][];
		voidAdjacency = new int[maxDim + 1][];
		voidOrientation = new byte[maxDim + 1][];
	}

	/**
	 * Creates a GeomAdj instance.
	 * 
	 * @param entityCounts the number of entities of each dimension in the geometry
	 * @param finiteVoidCount the number of finite void entities in the geometry
	 * @param adjacency the adjacency information, for each dimension and adjacent dimension
	 * @param orientation the orientation of adjacent entities, for each dimension and adjacent
	 * dimension
	 */
	public GeomAdj(int[] entityCounts, int finiteVoidCount, int[][][][] adjacency,
			byte[][][][] orientation) {
		this.maxDim = entityCounts.length - 1;
		this.entityCounts = entityCounts;
		this.finiteVoidCount = finiteVoidCount;
		// Kept as passed, not copied.
		this.adjacency = adjacency;
		this.orientation = orientation;
		voidAdjacency = new int[maxDim + 1][];
		voidOrientation = new byte[maxDim + 1][];
	}

	/**
	 * Sets adjacency information in this GeomAdj instance.
	 * 
	 * @param dim the dimension of the entities
	 * @param adjDim the dimension of the adjacent entities
	 * @param entities the index of each entity of dimension <code>dim</code>
	 * @param adjacent the index of the adjacent entity for each element of <code>entities</code>
	 * @param orients the orientation for each element of <code>entities</code>, or null if not
	 *           used
	 */
	public void setAdjacency(int dim, int adjDim, int[] entities, int[] adjacent, int[] orients) {
		// Highest-dimension entities arrive in their external numbering (voids ≤ 0) and are
		// shifted by finiteVoidCount. Lower-dimension entities arrive 0-based and are shifted by 1
		// into the 1-based rows the getters read. Example: with finiteVoidCount 2,
		// highest-dimension entity -2 goes to row 0 and 1 goes to row 3; lower-dimension entity 0
		// goes to row 1.
		int lowOffset = dim == maxDim ? finiteVoidCount : 1;
		// Highest-dimension neighbours keep their void numbers ≤ 0 so trimLeading can drop them;
		// lower-dimension neighbours become 1-based.
		int highOffset = adjDim == maxDim ? 0 : 1;
		int slots = entityCounts[dim] + 1 + getVoidOffset(dim);
		int[][] result = new int[slots][];
		byte[][] resultOrient = (orients != null) ? new byte[slots][] : null;
		int[] counts = new int[slots];
		// First pass of a counting sort, sizing each row. adjacent, and orients when given, must
		// be at least as long as entities; an entity outside the row range throws
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; k < entities.length; k++)
			counts[entities[k] + lowOffset]++;
		for (int k = 0; k < slots; k++) {
			result[k] = new int[counts[k]];
			if (orients != null)
				resultOrient[k] = new byte[counts[k]];
			// Counts are reset and reused as write cursors, so entries keep their input order
			// within a row. Example: a dimension below the highest with 3 entities, entities
			// {0,0,2} and lower-dimension neighbours {4,5,1}, gives rows {}, {5,6}, {}, {2}.
			counts[k] = 0;
		}
		for (int k = 0; k < entities.length; k++) {
			int slot = entities[k] + lowOffset;
			int pos = counts[slot]++;
			result[slot][pos] = adjacent[k] + highOffset;
			if (orients != null)
				resultOrient[slot][pos] = (byte)orients[k];
		}
		adjacency[dim][adjDim] = result;
		if (orients != null)
			orientation[dim][adjDim] = resultOrient;
	}

	/**
	 * Returns the dimension of the geometry.
	 * 
	 * @return the geometry dimension
	 */
	public int getDimension() {
		return maxDim;
	}

	/**
	 * Returns the number of entities of a specified dimension.
	 * 
	 * @param dim the entity dimension
	 * @return the number of entities of the specified dimension
	 */
	public int getEntityCount(int dim) {
		return entityCounts[dim];
	}

	/**
	 * Returns the number of entities of each dimension.
	 * 
	 * @return an array of length <code>getDimension()+1</code> specifying the number of
	 *         entities of each dimension in the geometry
	 */
	public int[] getEntityCounts() {
		// A copy, so callers cannot change the stored counts.
		return entityCounts.clone();
	}

	/**
	 * Returns the number of finite void entities.
	 * 
	 * @return the number of finite void entities
	 */
	public int getFiniteVoidCount() {
		return finiteVoidCount;
	}

	/**
	 * Returns the offset of the array index corresponding to an entity index with respect to
	 * the underlying array storage for that dimension.
	 * 
	 * @param dim the entity dimension
	 * @return the offset for the specified dimension
	 */
	public int getVoidOffset(int dim) {
		// Example: finiteVoidCount 2 gives offset 2, so index -2 maps to row 0 and index 1 to row
		// 3.
		return (dim == maxDim) ? finiteVoidCount : 0;
	}

	/**
	 * Returns the stored adjacency array between two dimensions, including the void entries.
	 * 
	 * @param dim the first dimension
	 * @param adjDim the second dimension
	 * @return the array of adjacency data
	 */
	public int[][] getAdjacency(int dim, int adjDim) {
		// Returns the live stored rows in the internal layout, void offset included; changing them
		// changes this instance.
		return adjacency[dim][adjDim];
	}

	/**
	 * Returns the stored orientation array between two dimensions, including the void entries.
	 * 
	 * @param dim the first dimension
	 * @param adjDim the second dimension
	 * @return the array of orientation data, or null if none is stored
	 */
	public byte[][] getOrientation(int dim, int adjDim) {
		return orientation[dim][adjDim];
	}

	/**
	 * Tests whether the adjacency and orientation information matches that of another object.
	 * 
	 * @param obj another object
	 * @return true only if the other object is also a <code>GeomAdj</code> instance and its
	 *         adjacency and orientation information matches
	 */
	@Override
	public boolean equals(Object obj) {
		// equals(null) is false, since null is not an instance. The lazily filled void caches are
		// not compared, so filling them never changes equality.
		if (!(obj instanceof GeomAdj))
			return false;
		GeomAdj adj = (GeomAdj)obj;
		if (!Arrays.equals(entityCounts, adj.entityCounts))
			return false;
		if (finiteVoidCount != adj.finiteVoidCount)
			return false;
		if (!Arrays.deepEquals(orientation, adj.orientation))
			return false;
		if (!Arrays.deepEquals(adjacency, adj.adjacency))
			return false;
		return true;
	}

	/**
	 * Returns the hash code of this instance.
	 * 
	 * @return the hash code
	 */
	@Override
	public int hashCode() {
		// Covers exactly the fields equals compares, so equal instances hash alike.
		return Arrays.deepHashCode(adjacency) ^ Arrays.deepHashCode(orientation)
				^ Arrays.hashCode(entityCounts) ^ finiteVoidCount;
	}

	/**
	 * Returns the indices of the entities adjacent to an entity.
	 * 
	 * @param dim the first entity dimension
	 * @param adjDim the second entity dimension
	 * @param index the index of the first-dimensional entity
	 * @return a copy of the stored adjacent entity indices
	 */
	public int[] getAdjacentEntities(int dim, int adjDim, int index) {
		if (!(dim >= 0 && dim <= maxDim && adjDim >= 0 && adjDim <= maxDim))
			throw new FlException("Unsupported_dimension");
		// The highest dimension accepts void indices -finiteVoidCount..0; lower dimensions accept
		// 1..n.
		if (!(index >= ((dim == maxDim) ? -finiteVoidCount : 1) && index <= entityCounts[dim]))
			throw new FlException("Unsupported_entity_index");
		// Cloned so callers cannot alter the stored row.
		return adjacency[dim][adjDim][index + getVoidOffset(dim)].clone();
	}

	/**
	 * Returns the orientations of the entities adjacent to an entity.
	 * 
	 * @param dim the first entity dimension
	 * @param adjDim the second entity dimension
	 * @param index the index of the first-dimensional entity
	 * @return the orientations of the adjacent entities, or null if none are stored
	 */
	public int[] getAdjacentOrientations(int dim, int adjDim, int index) {
		if (!(dim >= 0 && dim <= maxDim && adjDim >= 0 && adjDim <= maxDim))
			throw new FlException("Unsupported_dimension");
		if (!(index >= ((dim == maxDim) ? -finiteVoidCount : 1) && index <= entityCounts[dim]))
			throw new FlException("Unsupported_entity_index");
		byte[][] orients = orientation[dim][adjDim];
		// Null when no orientations were stored for this pair.
		return (orients != null) ? toIntArray(orients[index + getVoidOffset(dim)]) : null;
	}

	/**
	 * Returns a deep copy of the stored adjacency information between two dimensions.
	 * 
	 * @param dim the first dimension
	 * @param adjDim the second dimension
	 * @return the array of adjacency data
	 */
	public int[][] getTrimmedAdjacency(int dim, int adjDim) {
		if (!(dim >= 0 && dim <= maxDim && adjDim >= 0 && adjDim <= maxDim))
			throw new FlException("Unsupported_dimension");
		// Copies every stored row, void rows and offset included; nothing is removed.
		return deepCopy(adjacency[dim][adjDim]);
	}

	/**
	 * Returns the stored orientation information between two dimensions as ints.
	 * 
	 * @param dim the first dimension
	 * @param adjDim the second dimension
	 * @return the array of orientation data, or null if none is stored
	 */
	public int[][] getTrimmedOrientation(int dim, int adjDim) {
		if (!(dim >= 0 && dim <= maxDim && adjDim >= 0 && adjDim <= maxDim))
			throw new FlException("Unsupported_dimension");
		return toIntMatrix(orientation[dim][adjDim]);
	}

	/**
	 * Returns the indices of the entities adjacent to an entity. This method is similar to
	 * {@link #getAdjacentEntities}, but index 0 of the highest dimension stands for the voids,
	 * and void entries are left out of the result where applicable.
	 * 
	 * @param dim the first entity dimension
	 * @param adjDim the second entity dimension
	 * @param index the index of the first-dimensional entity
	 * @return the array of adjacent entities
	 */
	public int[] getAdjacentEntitiesWithVoids(int dim, int adjDim, int index) {
		if (!(dim >= 0 && dim <= maxDim && adjDim >= 0 && adjDim <= maxDim))
			throw new FlException("Unsupported_dimension");
		// Here index 0 of the highest dimension is the merged void, and negative indices are not
		// accepted.
		if (!(index >= ((dim == maxDim) ? 0 : 1) && index <= entityCounts[dim]))
			throw new FlException("Unsupported_entity_index");
		// Stored rows are returned as they are unless voids matter. Voids matter when the first
		// dimension is the highest and finite voids exist, or when the adjacent dimension is the
		// highest. Otherwise the void offset is 0 and index addresses its row directly. With no
		// finite voids, index 0 of the highest dimension is the single stored void row.
		if (!(dim >= maxDim && finiteVoidCount != 0 || adjDim >= maxDim))
			return adjacency[dim][adjDim][index].clone();
		if (dim == maxDim) {
			if (index == 0) {
				// Index 0 stands for all void rows merged.
				computeVoidAdjacency(adjDim);
				return voidAdjacency[adjDim].clone();
			} else {
				int[] cells = adjacency[dim][adjDim][index + finiteVoidCount];
				// Only highest-dimension neighbours carry void numbers ≤ 0, so only they need
				// trimming.
				return (adjDim < maxDim) ? cells.clone() : trimLeading(cells);
			}
		} else {
			// Here dim is below the highest and adjDim is the highest, so the row may begin with
			// void entries.
			return trimLeading(adjacency[dim][adjDim][index]);
		}
	}

	/**
	 * Returns the orientations of the entities adjacent to an entity. This method is similar to
	 * {@link #getAdjacentOrientations}, but index 0 of the highest dimension stands for the
	 * voids, and missing orientations are reported as 1.
	 * 
	 * @param dim the first entity dimension
	 * @param adjDim the second entity dimension
	 * @param index the index of the first-dimensional entity
	 * @return the orientations of the adjacent entities
	 */
	public int[] getAdjacentOrientationsWithVoids(int dim, int adjDim, int index) {
		if (!(dim >= 0 && dim <= maxDim && adjDim >= 0 && adjDim <= maxDim))
			throw new FlException("Unsupported_dimension");
		if (!(index >= ((dim == maxDim) ? 0 : 1) && index <= entityCounts[dim]))
			throw new FlException("Unsupported_entity_index");
		byte[] orients;
		int voidOffset = getVoidOffset(dim);
		if (orientation[dim][adjDim] != null)
			orients = orientation[dim][adjDim][index + voidOffset];
		else {
			// Missing orientations are filled with 1 and sized like the adjacency row, so the
			// branches below treat both cases alike.
			orients = new byte[adjacency[dim][adjDim][index + voidOffset].length];
			Arrays.fill(orients, (byte)1);
		}
		if (!(dim >= maxDim && finiteVoidCount != 0 || adjDim >= maxDim))
			return toIntArray(orients);
		int[] adjs = adjacency[dim][adjDim][index + voidOffset];
		if (dim == maxDim) {
			if (index == 0) {
				computeVoidAdjacency(adjDim);
				// Void orientations exist only for the dimension one below the highest. Otherwise
				// the result is all 1, one per void-adjacent entity.
				if (voidOrientation[adjDim] != null)
					return toIntArray(voidOrientation[adjDim]);
				else
					return ArrayUtil.newIntArray(voidAdjacency[adjDim].length, 1);
			} else {
				return (adjDim < maxDim) ? toIntArray(orients) : trimLeadingWithOrientation(
						adjs, orients);
			}
		} else {
			// Drops the same leading entries as trimLeading, so the orientations line up with
			// getAdjacentEntitiesWithVoids.
			return trimLeadingWithOrientation(adjs, orients);
		}
	}

	/**
	 * Returns the adjacency information between two dimensions, with each member array as
	 * {@link #getAdjacentEntitiesWithVoids} would return it for that index.
	 * 
	 * @param dim the first dimension
	 * @param adjDim the second dimension
	 * @return the array of adjacency data
	 */
	public int[][] getAllAdjacencies(int dim, int adjDim) {
		if (!(dim >= 0 && dim <= maxDim && adjDim >= 0 && adjDim <= maxDim))
			throw new FlException("Unsupported_dimension");
		int[][] cells = adjacency[dim][adjDim];
		if (!(dim >= maxDim && finiteVoidCount != 0 || adjDim >= maxDim))
			return deepCopy(cells);
		// One row per index 0..n; for the highest dimension the finite void rows collapse into row
		// 0.
		int[][] result = new int[entityCounts[dim] + 1][];
		if (dim == maxDim) {
			computeVoidAdjacency(adjDim);
			result[0] = voidAdjacency[adjDim].clone();
			if (adjDim < maxDim) {
				for (int k = 1; k < result.length; k++)
					result[k] = cells[k + finiteVoidCount].clone();
				return result;
			} else {
				for (int k = 1; k < result.length; k++)
					result[k] = trimLeading(cells[k + finiteVoidCount]);
				return result;
			}
		} else {
			// Row 0 is included here, although the index checks never reach it.
			for (int k = 0; k < result.length; k++)
				result[k] = trimLeading(cells[k]);
			return result;
		}
	}

	/**
	 * Returns the orientation information between two dimensions, with each member array as
	 * {@link #getAdjacentOrientationsWithVoids} would return it for that index.
	 * 
	 * @param dim the first dimension
	 * @param adjDim the second dimension
	 * @return the array of orientation data
	 */
	public int[][] getAllOrientations(int dim, int adjDim) {
		if (!(dim >= 0 && dim <= maxDim && adjDim >= 0 && adjDim <= maxDim))
			throw new FlException("Unsupported_dimension");
		byte[][] orients = orientation[dim][adjDim];
		// Defaults to 1 per stored neighbour, shaped like the adjacency rows.
		if (orients == null) {
			int[][] cells = adjacency[dim][adjDim];
			orients = new byte[cells.length][];
			for (int k = 0; k < cells.length; k++) {
				orients[k] = new byte[cells[k].length];
				Arrays.fill(orients[k], (byte)1);
			}
		}
		if (!(dim >= maxDim && finiteVoidCount != 0 || adjDim >= maxDim))
			return toIntMatrix(orients);
		int[][] cells = adjacency[dim][adjDim];
		int[][] result = new int[entityCounts[dim] + 1][];
		if (dim == maxDim) {
			computeVoidAdjacency(adjDim);
			if (voidOrientation[adjDim] != null)
				result[0] = toIntArray(voidOrientation[adjDim]);
			else
				result[0] = ArrayUtil.newIntArray(voidAdjacency[adjDim].length, 1);
			if (adjDim < maxDim) {
				for (int k = 1; k < result.length; k++)
					result[k] = toIntArray(orients[k + finiteVoidCount]);
				return result;
			} else {
				for (int k = 1; k < result.length; k++)
					result[k] = trimLeadingWithOrientation(cells[k + finiteVoidCount],
							orients[k + finiteVoidCount]);
				return result;
			}
		} else {
			for (int k = 0; k < result.length; k++)
				result[k] = trimLeadingWithOrientation(cells[k], orients[k]);
			return result;
		}
	}

	/**
	 * Collects, once, the entities of the given dimension adjacent to any void and caches them,
	 * with their orientations when the dimension is one below the highest.
	 */
	private void computeVoidAdjacency(int dim) {
		// Computed once; nothing in this class clears the cache afterwards.
		if (voidAdjacency[dim] != null)
			return;
		// Indexed by entity number 1..n. A 0 means no void touches the entity. Otherwise it holds
		// 1 when there are no orientations, the stored orientation on first meeting, or 2 once the
		// entity is met more than once across the void rows.
		byte[] mark = new byte[entityCounts[dim] + 1];
		boolean withOrient = dim == maxDim - 1;
		// Rows 0..finiteVoidCount are all void rows, indices -finiteVoidCount..0.
		for (int v = 0; v <= finiteVoidCount; v++) {
			int[] cells = adjacency[maxDim][dim][v];
			byte[] cellOrient = withOrient ? orientation[maxDim][dim][v] : null;
			for (int c = 0; c < cells.length; c++) {
				int e = cells[c];
				// Entries ≤ 0 are voids themselves and are left out.
				if (e > 0) {
					if (cellOrient != null)
						if (mark[e] != 0)
							mark[e] = 2;
						else
							mark[e] = cellOrient[c];
					else
						mark[e] = 1;
				}
			}
		}
		int count = 0;
		// Output is in ascending entity order whatever order the void rows use. Example:
		// finiteVoidCount 1, dim one below the highest, row 0 = {3,1} with orientations {1,-1} and
		// row 1 = {3} with {1}. This gives entities {1,3} with orientations {-1,2}.
		for (int e = 1; e < mark.length; e++)
			if (mark[e] != 0)
				count++;
		voidAdjacency[dim] = new int[count];
		if (withOrient)
			voidOrientation[dim] = new byte[count];
		int k = 0;
		for (int e = 1; e < mark.length; e++)
			if (mark[e] != 0) {
				voidAdjacency[dim][k] = e;
				if (withOrient)
					voidOrientation[dim][k] = mark[e];
				k++;
			}
	}

	/**
	 * Removes only entries ≤ 0 that come before every other entry; a later entry ≤ 0 is kept.
	 * Example: {-2,0,4,7} gives {4,7}. Always returns a new array.
	 */
	private int[] trimLeading(int[] values) {
		int start = 0;
		while (start < values.length && values[start] <= 0)
			start++;
		return Arrays.copyOfRange(values, start, values.length);
	}

	/**
	 * Returns the orientations of the entries trimLeading keeps, not the values. orients must be
	 * at least as long as values.
	 */
	private int[] trimLeadingWithOrientation(int[] values, byte[] orients) {
		int start = 0;
		while (start < values.length && values[start] <= 0)
			start++;
		int[] result = new int[values.length - start];
		for (int k = 0; k < result.length; k++)
			result[k] = orients[start + k];
		return result;
	}

	/**
	 * Returns a deep copy of a two-dimensional array.
	 * 
	 * @param value the array to copy
	 * @return the deep copy
	 */
	public static int[][] deepCopy(int[][] value) {
		// Rows are cloned one by one; a null row throws NullPointerException.
		int[][] copy = value.clone();
		for (int i = 0; i < value.length; i++)
			copy[i] = value[i].clone();
		return copy;
	}

	/**
	 * Converts a nested array of bytes to a nested array of ints. Useful for converting between
	 * the types used for internal storage and the types used for external output for orientation
	 * data.
	 * 
	 * @param values a nested array of bytes
	 * @return a nested array of ints
	 */
	public static int[][] toIntMatrix(byte[][] values) {
		if (values == null)
			return null;
		int[][] result = new int[values.length][];
		for (int i = 0; i < result.length; i++)
			result[i] = toIntArray(values[i]);
		return result;
	}

	/**
	 * Converts an array of bytes to an array of ints. Useful for converting between the types
	 * used for internal storage and the types used for external output for orientation data.
	 * 
	 * @param values an array of bytes
	 * @return an array of ints
	 */
	public static int[] toIntArray(byte[] values) {
		if (values == null)
			return null;
		int[] result = new int[values.length];
		// Bytes are sign-extended, so negative orientations stay negative.
		for (int i = 0; i < result.length; i++)
			result[i] = values[i];
		return result;
	}

	/**
	 * Creates a string representation of this instance. Use deserialize() to create a copy from
	 * the string.
	 * @return the serialized representation
	 */
	public String serialize() {
		// The format is adj#A#orientation#O#ndom#{n0,n1,...}#nvoid#k. Numbers and braces never
		// contain '#', so deserialize can split on it. The cached void arrays are not written.
		return new StringBuilder("adj#").append(serializeNested(adjacency, 4))
				.append("#orientation#").append(serializeByteNested(orientation, 4))
				.append("#ndom#").append(serializeNested(entityCounts, 1))
				.append("#nvoid#").append(Integer.toString(finiteVoidCount)).toString();
	}

	/**
	 * Serializes a primitive int array or a multidimensional array of primitive ints to a string.
	 * @param array  the array to serialize
	 * @param depth  the depth, 1 if array is a 1 dimensional array, 2 for 2 dimensional etc.
	 * @return the serialized representation
	 */
	private String serializeNested(Object array, int depth) {
		// depth must match the real nesting of array, or the cast throws ClassCastException.
		if (depth <= 0)
			throw new RuntimeException("Internal error in GeomAdj.");
		// A null at any level is written as "null", which parseNested reads back as null.
		if (array == null)
			return "null";
		StringBuilder res = new StringBuilder("{");
		switch (depth) {
		case 1: {
			int[] arr = (int[])array;
			// An empty array gives "{}", which parseNested turns back into a zero-length array.
			if (arr.length == 0)
				return "{}";
			res.append(arr[0]);
			for (int i = 1; i < arr.length; i++)
				res.append(",").append(arr[i]);
			res.append("}");
			return res.toString();
		}
		case 2: {
			int[][] arr = (int[][])array;
			if (arr.length == 0)
				return "{}";
			res.append(serializeNested(arr[0], depth - 1));
			for (int i = 1; i < arr.length; i++)
				res.append(",").append(serializeNested(arr[i], depth - 1));
			res.append("}");
			return res.toString();
		}
		case 3: {
			int[][][] arr = (int[][][])array;
			if (arr.length == 0)
				return "{}";
			res.append(serializeNested(arr[0], depth - 1));
			for (int i = 1; i < arr.length; i++)
				res.append(",").append(serializeNested(arr[i], depth - 1));
			res.append("}");
			return res.toString();
		}
		case 4: {
			int[][][][] arr = (int[][][][])array;
			if (arr.length == 0)
				return "{}";
			res.append(serializeNested(arr[0], depth - 1));
			for (int i = 1; i < arr.length; i++)
				res.append(",").append(serializeNested(arr[i], depth - 1));
			res.append("}");
			return res.toString();
		}
		default:
			throw new RuntimeException("Serialization not implemented for dimension="
					+ depth + ".");
		}
	}

	/**
	 * Serializes a primitive byte array or a multidimensional array of primitive bytes to a
	 * string. The string representation is a sequence of comma separated values enclosed by
	 * curly braces, nested once per dimension. For example, if the 1D array val contains 3
	 * elements then the representation is {val[0],val[1],val[2]}.
	 * 
	 * A null array is serialized as "null".
	 * 
	 * @param array  the array to serialize
	 * @param depth  the depth, 1 if array is a 1 dimensional array, 2 for 2 dimensional etc.
	 * @return the serialized representation
	 */
	private String serializeByteNested(Object array, int depth) {
		if (depth <= 0)
			throw new RuntimeException("Internal error in GeomAdj.");
		if (array == null)
			return "null";
		StringBuilder res = new StringBuilder("{");
		switch (depth) {
		case 1: {
			byte[] arr = (byte[])array;
			if (arr.length == 0)
				return "{}";
			res.append(arr[0]);
			for (int i = 1; i < arr.length; i++)
				res.append(",").append(arr[i]);
			res.append("}");
			return res.toString();
		}
		case 2: {
			byte[][] arr = (byte[][])array;
			if (arr.length == 0)
				return "{}";
			res.append(serializeByteNested(arr[0], depth - 1));
			for (int i = 1; i < arr.length; i++)
				res.append(",").append(serializeByteNested(arr[i], depth - 1));
			res.append("}");
			return res.toString();
		}
		case 3: {
			byte[][][] arr = (byte[][][])array;
			if (arr.length == 0)
				return "{}";
			res.append(serializeByteNested(arr[0], depth - 1));
			for (int i = 1; i < arr.length; i++)
				res.append(",").append(serializeByteNested(arr[i], depth - 1));
			res.append("}");
			return res.toString();
		}
		case 4: {
			byte[][][][] arr = (byte[][][][])array;
			if (arr.length == 0)
				return "{}";
			res.append(serializeByteNested(arr[0], depth - 1));
			for (int i = 1; i < arr.length; i++)
				res.append(",").append(serializeByteNested(arr[i], depth - 1));
			res.append("}");
			return res.toString();
		}
		default:
			throw new RuntimeException("Serialization not implemented for dimension="
					+ depth + ".");
		}
	}

	/**
	 * Creates a GeomAdj instance from the string returned by {@link #serialize}.
	 * @param val the string representation of a GeomAdj instance.
	 * @return a GeomAdj instance deserialized from val, or null if val is null or equals the
	 * string "null"
	 */
	public static GeomAdj deserialize(String val) {
		if (val == null || val.equals("null"))
			return null;
		if (val.length() < 25)
			throw new FlException("Error_during_deserialization_the_input_is_not_a_GeomAdj");
		String[] strings = null;
		try {
			// A negative limit keeps trailing empty fields, so "...#nvoid#" yields 8 parts and
			// then fails in parseInt.
			strings = val.split("#", -2);
		} catch (Throwable t) {
			throw new FlException("Error_during_deserialization_the_input_is_not_a_GeomAdj");
		}
		// Six parts is the form without nvoid, which then defaults to 0. The nvoid key is checked
		// only when 8 parts are present.
		if (!(strings.length == 6 || strings.length == 8) || !strings[0].equals("adj")
				|| !strings[2].equals("orientation") || !strings[4].equals("ndom")
				|| strings.length == 8
				&& !strings[6].equals("nvoid"))
			throw new FlException("Error_during_deserialization_the_input_is_not_a_GeomAdj");
		try {
			int[][][][] adjs = parseIntArray4(strings[1]);
			byte[][][][] orientation = parseByteArray4(strings[3]);
			int[] ndom = parseIntArray1(strings[5]);
			int nvoid = 0;
			if (strings.length == 8)
				nvoid = Integer.parseInt(strings[7]);
			return new GeomAdj(ndom, nvoid, adjs, orientation);
		} catch (Throwable t) {
			throw new FlException("Error_during_deserialization_the_input_is_not_a_GeomAdj");
		}
	}

	/**
	 * Parses and returns a Java byte array by parsing a String value in which array elements are
	 * comma separated and surrounded by curly braces. Nested array dimensions are surrounded by
	 * multiple pairs of braces.
	 * @param value  the string to parse
	 * @return the parsed byte array 
	 */
	private static byte[][][][] parseByteArray4(String value) {
		// A null at any level above the leaves stays null, and a null leaf is rejected.
		// Byte.parseByte accepts only -128..127.
		String[][][][] tmp = (String[][][][])parseNested(4, value);
		if (tmp == null)
			return null;
		byte[][][][] result = new byte[tmp.length][][][];
		for (int i = 0; i < result.length; i++) {
			if (tmp[i] != null) {
				result[i] = new byte[tmp[i].length][][];
				for (int j = 0; j < result[i].length; j++) {
					if (tmp[i][j] != null) {
						result[i][j] = new byte[tmp[i][j].length][];
						for (int k = 0; k < result[i][j].length; k++) {
							if (tmp[i][j][k] != null) {
								result[i][j][k] = new byte[tmp[i][j][k].length];
								for (int l = 0; l < result[i][j][k].length; l++)
									if (tmp[i][j][k][l] != null)
										result[i][j][k][l] = Byte
												.parseByte(tmp[i][j][k][l]);
									else
										throw new FlException(
												"Error_during_deserialization_the_input_is_not_a_GeomAdj");
							} else
								result[i][j][k] = null;
						}
					} else
						result[i][j] = null;
				}
			} else
				result[i] = null;
		}
		return result;
	}

	/**
	 * Parses and returns a Java int array by parsing a String value in which array elements are
	 * comma separated and surrounded by curly braces. Nested array dimensions are surrounded by
	 * multiple pairs of braces.
	 * @param value  the string to parse
	 * @return the parsed int array 
	 */
	private static int[][][][] parseIntArray4(String value) {
		String[][][][] tmp = (String[][][][])parseNested(4, value);
		if (tmp == null)
			return null;
		int[][][][] result = new int[tmp.length][][][];
		for (int i = 0; i < result.length; i++) {
			if (tmp[i] != null) {
				result[i] = new int[tmp[i].length][][];
				for (int j = 0; j < result[i].length; j++) {
					if (tmp[i][j] != null) {
						result[i][j] = new int[tmp[i][j].length][];
						for (int k = 0; k < result[i][j].length; k++) {
							if (tmp[i][j][k] != null) {
								result[i][j][k] = new int[tmp[i][j][k].length];
								for (int l = 0; l < result[i][j][k].length; l++)
									if (tmp[i][j][k][l] != null)
										result[i][j][k][l] = Integer
												.parseInt(tmp[i][j][k][l]);
									else
										throw new FlException(
												"Error_during_deserialization_the_input_is_not_a_GeomAdj");
							} else
								result[i][j][k] = null;
						}
					} else
						result[i][j] = null;
				}
			} else
				result[i] = null;
		}
		return result;
	}

	/**
	 * Parses and returns a Java int array by parsing a String value in which array elements are
	 * comma separated and surrounded by curly braces.
	 * @param value  the string to parse
	 * @return the parsed int array 
	 */
	private static int[] parseIntArray1(String value) {
		String[] tmp = (String[])parseNested(1, value);
		if (tmp == null)
			return null;
		int[] result = new int[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			if (tmp[i] != null)
				result[i] = Integer.parseInt(tmp[i]);
			else
				throw new FlException(
						"Error_during_deserialization_the_input_is_not_a_GeomAdj");
		}
		return result;
	}

	/**
	 * Parses a string representation of a nested array with up to four levels of nesting.
	 * @param depth   the depth, 1 if nested is a 1 dimensional array, 2 for 2 dimensional etc.
	 * @param nested  a String representation of the nested array to parse. 
	 * @return the array with the content of nested in its leaves
	 */
	private static Object parseNested(int depth, String nested) {
		if (depth < 0)
			throw new RuntimeException("Internal error in GeomAdj.");
		// This check runs before the leaf case. A leaf "null" therefore becomes null, which the
		// typed parsers reject, while "null" at an inner level gives a null sub-array, as the
		// serializer writes it.
		if (nested.equals("null"))
			return null;
		if (depth == 0) // leaf
			return nested;
		// The text must start with '{' and end with '}'; surrounding whitespace is not accepted.
		if (nested.indexOf("{") == 0 && nested.lastIndexOf("}") == nested.length() - 1) {
			nested = nested.substring(1, nested.length() - 1); // gets the contents
		} else
			throw new FlException("Error_during_deserialization_the_input_is_not_a_GeomAdj");
		// Without this, "{}" would split into one empty element instead of none.
		if (nested.length() == 0) { // {}
			switch (depth) {
			case 1:
				return new String[0];
			case 2:
				return new String[0][];
			case 3:
				return new String[0][][];
			case 4:
				return new String[0][][][];
			default:
				throw new RuntimeException(
						"Serialization not implemented for dimension=" + depth + ".");
			}
		}
		Vector<Integer> indA = new Vector<Integer>(); // positions of the top-level commas
		// Brace depth; commas inside nested braces belong to inner elements.
		int nested_counter = 0;
		for (int i = 0; i < nested.length(); i++)
			if (nested.charAt(i) == '{') {
				nested_counter++;
			} else if (nested.charAt(i) == '}') {
				nested_counter--;
			} else if (nested_counter == 0 && nested.charAt(i) == ',') {
				indA.add(Integer.valueOf(i));
			}
		// Unbalanced braces throw here, and deserialize wraps this in FlException.
		if (nested_counter != 0)
			throw new RuntimeException("Internal error in GeomAdj.");
		String[] elts = new String[indA.size() + 1];
		// With the sentinels -1 and length, element i spans from indA[i]+1 up to indA[i+1].
		// Example: the contents "{1,2},{3}" have a top-level comma at 5, so indA is [-1,5,9] and
		// the elements are "{1,2}" and "{3}".
		indA.insertElementAt(-1, 0); // for loop convenience
		indA.add(Integer.valueOf(nested.length()));
		// split the contents at the top-level commas
		for (int i = 0; i < elts.length; i++) {
			// +1 in order to not get the , too
			elts[i] = nested.substring(indA.get(i).intValue() + 1, indA.get(i+1).intValue());
		}
		switch (depth) {
		case 1: {
			String[] arr = new String[elts.length];
			for (int i = 0; i < elts.length; i++)
				arr[i] = (String)parseNested(depth - 1, elts[i]);
			return arr;
		}
		case 2: {
			String[][] arr = new String[elts.length][];
			for (int i = 0; i < elts.length; i++)
				arr[i] = (String[])parseNested(depth - 1, elts[i]);
			return arr;
		}
		case 3: {
			String[][][] arr = new String[elts.length][][];
			for (int i = 0; i < elts.length; i++)
				arr[i] = (String[][])parseNested(depth - 1, elts[i]);
			return arr;
		}
		case 4: {
			String[][][][] arr = new String[elts.length][][][];
			for (int i = 0; i < elts.length; i++)
				arr[i] = (String[][][])parseNested(depth - 1, elts[i]);
			return arr;
		}
		default:
			throw new RuntimeException("Serialization not implemented for dimension="
					+ depth + ".");
		}
	}
}
