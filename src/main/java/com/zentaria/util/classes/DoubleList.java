/*
 * Growable list of primitive doubles. data is the backing array and only its first size slots are
 * live. Every add calls ensureCapacity first, which grows capacity to about 1.5 times plus one.
 * The array constructor adopts the caller's array without copying, while toArray and toFloatArray
 * return fresh copies.
 */
package com.zentaria.util.classes;

public class DoubleList {
	
	private double[] data;
	private int size = 0;
	
	public DoubleList() {
		this(10);
	}
	
	public DoubleList(int initialSize) {
		data = new double[initialSize];
	}
	
	public DoubleList(double[] array) {
		// The caller's array is used in place, so set writes into it until the first growth
		// reallocates.
		data = array;
		size = array.length;
	}
	
	public void add(double val) {
		ensureCapacity(size + 1);
		data[size++] = val;
	}
	
	public void add(double... val) {
		if (val == null) return;
		ensureCapacity(size + val.length);
		for (int i = 0; i < val.length; i++) {
			data[size++] = val[i];
		}
	}
	
	public void add(int i, double val) {
		ensureCapacity(size + 1);
		size++;
		// After size is incremented, the size-i-1 elements from i are shifted one slot right; for
		// example, inserting at 1 into a list of 3 moves 2 elements.
		System.arraycopy(data, i, data, i + 1, size - i - 1);
		data[i] = val;
	}
	
	public void remove(int i) {
		// An index outside 0..size-1 is ignored without error.
		if (i <= -1 || i >= size) return;
		for (int k = i + 1; k < size; k++) {
			data[k - 1] = data[k];
		}
		size--;
	}
	
	public void set(int i, double val) {
		// Only the array bounds are checked, so an index between size and capacity is written but
		// stays invisible.
		data[i] = val;
	}
	
	public int size() {
		return size;
	}
	
	public void clear() {
		// Capacity and old values are kept; they are simply overwritten by later adds.
		size = 0;
	}
	
	public double get(int i) {
		if (i >= size || i < 0) {
			throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + size);
		}
		return data[i];
	}
	
	public double[] toArray() {
		double[] arrayData = new double[size];
		System.arraycopy(data, 0, arrayData, 0, size);
		return arrayData;
	}
	
	public float[] toFloatArray() {
		double[] arrayData = toArray();
		float[] floatData = new float[arrayData.length];
		for (int i = 0; i < arrayData.length; ++i)
			floatData[i] = (float) arrayData[i];
		return floatData;
	}
	
	public void ensureCapacity(int minCapacity) {
		int oldCapacity = data.length;
		if (minCapacity > oldCapacity) {
			double oldData[] = data;
			// For example, capacity 10 grows to 16, and capacity 0 grows to 1 or to minCapacity if
			// that is larger.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			data = new double[newCapacity];
			System.arraycopy(oldData, 0, data, 0, size);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for(int i=0; i<size; i++) {
			if(i > 0)
				sb.append(' ');
			sb.append(data[i]);
		}
		sb.append(']');
		return sb.toString();
	}
	
}
