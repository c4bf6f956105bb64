/*
 * Wraps an int array so it can serve as a hash map key by content: equals and hashCode both come
 * from Arrays over the elements, so two keys built from equal arrays match.
 */
package com.zentaria.util.classes;

import java.util.Arrays;

public class IntArrayKey {
	private final int[] values;
	
	public IntArrayKey(int... values) {
		// The array is kept as passed, so changing its elements later changes this key's hash.
		this.values = values;
	}
	
	@Override public boolean equals(Object obj) {
		if (obj instanceof IntArrayKey && Arrays.equals(values, ((IntArrayKey) obj).values)) {
			return true;
		}
		
		return false;
	}
	
	@Override public int hashCode() {
		return Arrays.hashCode(values);
	}
	
	int[] getValues() {
		return values;
	}

	@Override public String toString() {
		return Arrays.toString(values);
	}
}
