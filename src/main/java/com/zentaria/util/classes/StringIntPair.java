package com.zentaria.util.classes;

/**
 * A pair consisting of a string and an integer.
 * 
 */
public class StringIntPair implements Comparable<StringIntPair> {

    /**
     * The fields are public and mutable. Changing them while the pair is in a sorted or hashed
     * collection breaks its placement.
     */
    public String first;
    public int second;

    public StringIntPair(String first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Compares first on the strings, then on the integers.
     * @param other the pair to compare with
     * @return -1, 0 or 1 as this pair is smaller than, equal to or bigger than other
     */
    public int compareEntries(final StringIntPair other) {

        // Compare names first.
        int p = first.compareTo(other.first);

        // Both strings must be non-null, because String.compareTo throws on null.
        if (p < 0) {
            return -1;
        } else if (p > 0) {
            return 1;
        } else {
            // When names are equal, compare the integers.
            if (second < other.second) {
                return -1;
            } else if (second > other.second) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    public String toString() {
    	StringBuilder s=new StringBuilder();
    	
    	// The output has two lines, for example "first=a" and then "second=3".
    	s.append("first" + "=" + this.first+"\n");
    	s.append("second" + "=" + this.second);
    	
        return s.toString();        
    }

    public int compareTo(StringIntPair o) {
        return compareEntries(o);
    }

}
