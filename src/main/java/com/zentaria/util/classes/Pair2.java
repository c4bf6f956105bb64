/*
 * Holds two final references with value-based equality and hashing, plus a factory that returns
 * the comparable subclass when both parts are Comparable.
 */
package com.zentaria.util.classes;

/**
 * A simple class which encloses two generic objects. 
 */

public class Pair2<T, S> {
    public final T first;
    public final S second;
    
    public Pair2(T first, S second) {
        this.first = first;
        this.second = second;
    }

    public Pair2(Pair2<? extends T, ? extends S> clone) {
        this.first = clone.first;
        this.second = clone.second;
    }
        
    public final int hashCode() {
        // Multiplies the first hash by 997 and counts a null part as 0. For example, hashes 1 and
        // 2 give 999.
        return 997*(first!=null? first.hashCode(): 0) + (second!=null? second.hashCode(): 0);
    }
    
    
    public final boolean equals(Object o) {
        // Any Pair2 qualifies, so a ComparablePair can equal a plain Pair2 with the same parts.
        if (o instanceof Pair2) {
            Pair2 p = ((Pair2)o);
            // Identical references, including two nulls, settle a component without calling
            // equals. Otherwise equals is called on this pair's parts.
            if (p.first==first) {
                return (p.second==second || (second!=null && second.equals(p.second)));
            } else if (p.second==second) {
                return (first!=null && first.equals(p.first));
            } else {
                return (first!=null && second!=null && first.equals(p.first) && second.equals(p.second));
            }
        } else {
            return false;
        }
    }
    
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("(");
        b.append(first);
        b.append(", ");
        b.append(second);
        b.append(")");
        return b.toString();
    }
    
    public final T getFirst() {
        return first;
    }
    
    public final S getSecond() {
        return second;
    }
    
    public static <T, S> Pair2<T,S> of(T first, S second) {
        // A null part fails instanceof, so a pair with any null part is built as a plain Pair2.
        if (first instanceof Comparable && second instanceof Comparable) {
            return new ComparablePair<T,S>(first, second);
        } else {
            return new Pair2<T,S>(first, second);
        }
    }
}
