package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Allows negative index to be applied.
 * Indexed access is shifted by the offset, so that index zero
 * refers to the element at position offset of the list.
 * @param <T> the element type
 */
public class OffsetList<T> extends ArrayList<T> {
	
	/**
	 * Only the overridden methods shift indices. add(T), size(), contains and iteration use raw
	 * positions. With offset 2, get(-2) returns the element at position 0.
	 */
	private final int offset;
	
	public OffsetList(int offset){
		super();
		this.offset = offset; 
	}
	
	public int getMinIndex(){
		return -offset;
	}
	
	/**
	 * This is one past the last valid index: size 5 and offset 2 give 3, but the last element is
	 * at get(2).
	 */
	public int getMaxIndex(){
		return size()-offset;
	}
	
	@Override
	public void add(int index, T element){
		super.add(index+offset, element);
	}
	
	@Override
	public boolean addAll(int index, Collection c) {
		return super.addAll(index+offset, c);
	}
	
	@Override
	public void ensureCapacity(int minCapacity) {
		super.ensureCapacity(minCapacity+offset);
	}
	
	@Override
	public T get(int index) {
		return super.get(index+offset);
	}
	
	@Override
	public int indexOf(Object o) {
		return super.indexOf(o)-offset;
	    
	}
	
	@Override
	public int lastIndexOf(Object o) {
		return super.lastIndexOf(o)-offset;
	}
	
	@Override
	public T remove(int index) {
		return super.remove(index+offset);
	}
	
	@Override
	public T set(int index, T element) {
		return super.set(index+offset, element);
	}
	
	@Override
	public List subList(int fromIndex, int toIndex) {
		return super.subList(fromIndex+offset, toIndex+offset);
	}
}
