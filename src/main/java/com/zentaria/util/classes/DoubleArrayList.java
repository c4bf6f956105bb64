/*
 * Growable list of double arrays that holds each array by reference: add, set, get and toArray
 * hand out the stored arrays, so writes through either side are shared. toString prints nested
 * comma lists, for example [[1.0,2.0],[3.0]].
 */
package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.List;

public class DoubleArrayList {

	private List<double[]> items = new ArrayList<double[]>();
	
	public void add(double[]... arrs) {
		for(double[] a : arrs) {
			items.add(a);
		}
	}
	
	public void remove(int i) {
		items.remove(i);
	}
	
	public void set(int i, double[] arr) {
		items.set(i, arr);
	}
	
	public int size() {
		return items.size();
	}
	
	public void clear() {
		items.clear();
	}
	
	public double[] get(int i) {
		return items.get(i);
	}
	
	public double[][] toArray() {
		return items.toArray(new double[items.size()][]);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for(int i=0; i<items.size(); i++) {
			if(i > 0)
				sb.append(',');
			sb.append('[');
			for(int j=0; j<items.get(i).length; j++) {
				if(j > 0)
					sb.append(',');
				sb.append(items.get(i)[j]);
			}
			sb.append(']');
		}
		sb.append(']');
		return sb.toString();
		
	}
}
