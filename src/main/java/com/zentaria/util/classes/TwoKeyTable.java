/*
 * Stores values under a pair of keys as a two-level map: an outer map from the first key to a row
 * map, and a row map from the second key to the value. Rows are created on the first put for their
 * key, and remove2 drops a row it leaves empty. Both map classes are chosen at construction and
 * instantiated by reflection. Two iterator classes walk the rows in outer-map order, flattening
 * them into one sequence of key pairs or of values.
 */
package com.zentaria.util.classes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;

/*
 * A class for keeping different values keyed on pairs of objects, for
 * different reasons, such as quick indexing into symmetric integer
 * arrays or maps, to save time and space, and such
 */

public class TwoKeyTable<K1,K2,T> {
	/**
	 * Raw Iterator: next() returns Object, and pairs() hands it out as an iterator of Pair2.
	 */
	private static class PairIterator<K1,K2,T> implements Iterator{
		private Iterator<Map.Entry<K1,Map<K2,T>>> entries;
		private K1 currentKey;
		/**
		 * innerKeys walks the keys of the row for currentKey and becomes null once every row is
		 * used up; null is the end marker.
		 */
		private Iterator<K2> innerKeys;
		
		private PairIterator (Map<K1,Map<K2,T>> table){
			entries = table.entrySet().iterator();
			if (entries.hasNext()) {
				Map.Entry<K1,Map<K2,T>> firstLine = entries.next();
				currentKey = firstLine.getKey();
				innerKeys = firstLine.getValue().keySet().iterator();
			}
		}
		
		public boolean hasNext(){
			// advance moves on only when the current row is exhausted, so repeated hasNext calls
			// do not skip keys.
			advance();
			return innerKeys != null;
		}
		
		public Pair2<K1,K2> nextPair(){
			advance();
			if (innerKeys == null ) {
				throw new NoSuchElementException();
			}
			return new Pair2<K1,K2>(currentKey,innerKeys.next());
		}
		
		private void advance(){
			if (innerKeys == null) return;
			// Loops past empty rows until it finds a row with a key or the outer iterator runs
			// out.
			while (! innerKeys.hasNext()) {
				if (entries.hasNext()) {
					Map.Entry<K1,Map<K2,T>> line = entries.next();
					currentKey = line.getKey();
					innerKeys = line.getValue().keySet().iterator();
				} else {
					innerKeys = null;
					break;
				}
			}
		}
		
		public void remove() {
			throw new UnsupportedOperationException();
		}

		/**
		 * This raw next returns the pair as Object; pairs hands the iterator out as
		 * Iterator<Pair2<K1,K2>>.
		 */
		public Object next() {
			return nextPair();
		}
	}

	private Map<K1,Map<K2,T>> table;
	
	/**
	 * A new instance is made for each new row in put, so the class needs an accessible no-argument
	 * constructor.
	 */
	private final Class<? extends Map> innerMapClass;
	
	public TwoKeyTable() {
		this(HashMap.class, HashMap.class);
	}
	
	public TwoKeyTable(Class<? extends Map> outerMapClass, Class<? extends Map> innerMapClass) {
		try {
			// Any reflection failure is rethrown wrapped in an unchecked RuntimeException.
			table = (Map<K1, Map<K2, T>>)outerMapClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		this.innerMapClass = innerMapClass;
	}
	
	public T put(K1 key1, K2 key2, T t) {
		Map<K2, T> row= table.get(key1);
		if (row == null) {
			try {
				row=innerMapClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			table.put(key1, row);
		}
		// Returns the previous value for the pair, or null when there was none.
		return row.put(key2, t);
	}
	
	
	public boolean contains(K1 key1, K2 key2) {
		Map<K2, T> row = table.get(key1);
		return (row!=null && row.containsKey(key2));
	}
	
	public T get(K1 key1, K2 key2) {
		Map<K2,T> row = table.get(key1);
		if (row == null)
			return null;
		return row.get(key2);
	}
	
	/** 
	 * Removes the pair (key1, key2). When this leaves the row
	 * table.get(key1) empty, the row is removed as well.
	 */
	public T remove2(K1 key1, K2 key2) {
		Map<K2, T> row=table.get(key1);
		if (row == null)
			return null;
		T removed = row.remove(key2);
		if (row.isEmpty())
			table.remove(key1);
		return removed;
	}
	
	public Map<K2, T> getRow(K1 key1) {
		return table.get(key1);
	}
	
	public T merge(K1 key1, K2 key2, T value, BiFunction<T,T,T> remappingFunction) {
		Map<K2, T> row=table.get(key1);
		if (row==null) {
			// With no row yet, the value is stored as is and remappingFunction is not called.
			put(key1, key2, value);
			return value;
		}
		// When key2 is present, Map.merge combines the old and new values; a null result removes
		// key2 from the row.
		return row.merge(key2, value, remappingFunction);
	}
	
	/**
	 * Modifying the matrix structure while traversing it
	 * using this iterator is _not_ allowed and may work in unexpected 
	 * ways.
	 */
	public Iterable<T> values2(){
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				// Each iterator call starts a fresh walk over the current table.
				return new ValueIterator<K1, K2, T>(table);
			}
			
		};
	}

	public Iterable<Pair2<K1,K2>> pairs(){
		return new Iterable<Pair2<K1,K2>>() {
			@Override
			public Iterator<Pair2<K1,K2>> iterator() {
				return new PairIterator<K1,K2,T>(table);
			}
		};
	}


	private static class ValueIterator<K1,K2,T> implements Iterator<T> {

		private Iterator<Map<K2,T>> outerValues;
		private Iterator<T> innerValues;

		private ValueIterator (Map<K1, Map<K2, T>> table) {
			outerValues = table.values().iterator();
			// For an empty table, innerValues stays null and the iterator starts exhausted.
			if (outerValues.hasNext()) {
				innerValues = outerValues.next().values().iterator();
			}
		}
		
		public boolean hasNext() {
			advance();
			return innerValues != null;
		}

		public T next() {
			advance();
			if (innerValues == null) {
				throw new NoSuchElementException();
			}
			return innerValues.next();
		}

		private void advance() {
			if (innerValues == null) return;
			while (! innerValues.hasNext()) {
				if (outerValues.hasNext()) {
					innerValues = outerValues.next().values().iterator();
				} else {
					innerValues = null;
					break;
				}
			}
		}
				
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}

	
	public void clear() {
		table.clear();
	}

	public int size() {
		int size = 0;
		// Counts every stored pair by summing the row sizes, so the cost grows with the number of
		// rows.
		for (Map<K2, T> innerMap : table.values())
			size += innerMap.size();
		return size;
	}
	
	public Map<K1, Map<K2, T>> getTable() {
		// This is the live outer map, so changes made through it act on this table directly.
		return table;
	}
	
}
