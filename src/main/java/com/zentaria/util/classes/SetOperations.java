/*
 * Static set algebra that builds new LinkedHashSets and leaves its arguments unchanged. Results
 * keep the iteration order of a, followed by elements found only in b.
 */
package com.zentaria.util.classes;

import java.util.Set;
import java.util.LinkedHashSet;

/**
 * A collection of set operations.
 */
public class SetOperations {

    public static <T> Set<T> union(Set<T> a, Set<T> b) {

        Set<T> result = new LinkedHashSet<T>(a);
        result.addAll(b);
        return result;
    }

    public static <T> Set<T> intersection(Set<T> a, Set<T> b) {

        Set<T> result = new LinkedHashSet<T>();
        for (T e : a) {
            if (b.contains(e)) {
                result.add(e);
            }
        }
        return result;
    }

    public static <T> Set<T> difference(Set<T> a, Set<T> b) {

        Set<T> result = new LinkedHashSet<T>(a);
        result.removeAll(b);
        return result;
    }

    public static <T> Set<T> symmetricDifference(Set<T> a, Set<T> b) {

        // For example, a={1,2,3} and b={3,4} give the union {1,2,3,4} minus {3}, which is {1,2,4}.
        return difference(union(a, b), intersection(a, b));
    }

    public static <T> boolean isSubset(Set<T> a, Set<T> b) {

        // Asks whether every element of a is in b; equal sets count, and an empty a is a subset of
        // any b.
        return b.containsAll(a);
    }

    public static <T> boolean isProperSubset(Set<T> a, Set<T> b) {

        // Proper also requires b to hold an element that a lacks.
        return b.containsAll(a) && !a.containsAll(b);
    }

    public static <T> boolean isSuperset(Set<T> a, Set<T> b) {

        return a.containsAll(b);
    }

    public static <T> boolean isProperSuperset(Set<T> a, Set<T> b) {

        return a.containsAll(b) && !b.containsAll(a);
    }

}
