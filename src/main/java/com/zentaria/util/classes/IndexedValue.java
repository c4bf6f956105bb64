/*
 * Pairs a comparable value with its position in an array, so an array can be wrapped, sorted by
 * value and still report where each element came from. Ordering looks only at the value, never at
 * the index, and unwrap rebuilds a typed array from wrapped values.
 */
package com.zentaria.util.classes;

import java.lang.reflect.Array;

public class IndexedValue<T extends Comparable<T>> implements Comparable {
    private final T value;
    private final int index;
    
    public IndexedValue(T value, int index) {
        this.value = value;
        this.index = index;
    }
    
    public int compareWith(final IndexedValue<T> other) {
        return this.value.compareTo(other.getValue());
    }
    
    public T getValue() {
        return this.value;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public static <T extends Comparable<T>>  IndexedValue<T>[] wrap(T[] array) {
        final IndexedValue<T>[] result = new IndexedValue[array.length];
        for (int i=0; i<result.length; i++) {
            result[i] = new IndexedValue<T>(array[i], i);
        }
        return result;
    }
    
    public static <T extends Comparable<T>> T[] unwrap(IndexedValue<T>[] in) {
        if (in.length==0) {
            throw new ArrayStoreException("Extracting an generic array needs at least one array element");
        }
        // The runtime component type comes from the first element's class, which is why an empty
        // input is rejected above.
        T[] result = (T[]) Array.newInstance(in[0].getValue().getClass(), in.length);
        for (int i=0; i<result.length; i++) {
            result[i] = in[i].getValue();
        }
        return result;
    }
    
    public String toString() {
        StringBuilder b = new StringBuilder(value.toString());
        b.append(" {");
        b.append(index);
        b.append("}");
        return b.toString();
    }

    public int compareTo(Object obj) {
        // Equal values compare as 0 whatever their indices.
        return compareWith((IndexedValue)obj);
    }
}
