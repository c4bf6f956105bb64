/*
 * An immutable key that orders positions first by how many symbols from a given collection have
 * been seen, then by depth. deeper and withSymbol return new instances and leave the receiver
 * unchanged. equals and hashCode use only depth and count, matching the comparison, so two keys
 * over different symbol collections can be equal.
 */
package com.zentaria.util.classes.symbolic;

import java.util.Collection;

public class OccurrenceOrder implements Comparable {
    private final int depth;
    private final int count;
    private final Collection<String> symbols;

    public OccurrenceOrder(Collection<String> symbols) {
        this(0, 0, symbols);
    }

    private OccurrenceOrder(int depth, int count, Collection<String> symbols) {
        this.depth = depth;
        this.count = count;
        this.symbols = symbols;
    }

    int getDepth() {
        return this.depth;
    }

    OccurrenceOrder deeper() {
        return new OccurrenceOrder(this.depth + 1, this.count, this.symbols);
    }

    OccurrenceOrder withSymbol(String symbol) {
        // A symbol outside the collection returns this itself, so count only grows on matches.
        return this.symbols.contains(symbol) ? new OccurrenceOrder(this.depth, this.count + 1, this.symbols) : this;
    }

    public int compareWith(OccurrenceOrder other) {
        // Fewer matches sort first, and on equal counts the shallower key does. Example: count 2,
        // depth 5 against count 2, depth 3 gives 2.
        int result = this.count - other.count;
        if (result == 0) {
            result = this.depth - other.depth;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return this.count * 997 + this.depth;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OccurrenceOrder) {
            OccurrenceOrder other = (OccurrenceOrder)obj;
            return this.depth == other.depth && this.count == other.count;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int compareTo(Object obj) {
        return this.compareWith((OccurrenceOrder)obj);
    }
}
