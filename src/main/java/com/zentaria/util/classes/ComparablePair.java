/*
 * Extends the pair with an ordering that compares first components and uses second components only
 * to break ties, casting each to Comparable at comparison time.
 */
package com.zentaria.util.classes;

/**
 * A simple class which encloses two generic objects. 
 */

public class ComparablePair<T, S> extends Pair2<T, S> implements Comparable {
        
    public ComparablePair(T first, S second) {
        super(first, second);
    }

    public ComparablePair(ComparablePair<? extends T, ? extends S> clone) {
        super(clone);
    }
    
    @SuppressWarnings("unchecked")
    public int compareToPair(ComparablePair<T,S> o) {
        // A nonzero first comparison decides the result. Only equal firsts reach the second
        // comparison.
        int s = ((Comparable<T>)first).compareTo(o.first);
        return (s!=0? s: ((Comparable<S>)second).compareTo(o.second));
    }

    public int compareTo(Object o) {
        return compareToPair((ComparablePair<T,S>)o);
    }
}
