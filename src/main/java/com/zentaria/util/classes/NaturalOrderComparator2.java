/*
 * Orders strings so that runs of digits compare by numeric value and all other characters compare
 * by char code. One shared instance is exposed through INSTANCE, and the constructor is private.
 */
package com.zentaria.util.classes;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Compares strings natursally, e.g. "a9" comes before "a10".
 */
public class NaturalOrderComparator2 implements Comparator {
    public static final NaturalOrderComparator2 INSTANCE = new NaturalOrderComparator2();
    
    private NaturalOrderComparator2() {
    }
    
    public int compareNatural(final String string1, final String string2) {
        int thisMarker = 0;
        int thatMarker = 0;
        final int s1Length = string1.length();
        final int s2Length = string2.length();
        
        while (thisMarker < s1Length && thatMarker < s2Length) {
            char thisChar = string1.charAt(thisMarker);
            char thatChar = string2.charAt(thatMarker);

            // When both positions start a digit run, each run is read fully into a BigInteger, so
            // runs of any length compare without overflow. For "a9" against "a10" the runs give 9
            // and 10, and the result is negative.
            if (Character.isDigit(thisChar) && Character.isDigit(thatChar)) {
                BigInteger thisNumValue = BigInteger.ZERO;
                BigInteger thatNumValue = BigInteger.ZERO;
                do {
                    thisNumValue = thisNumValue.multiply(BigInteger.TEN).add(BigInteger.valueOf(Character.getNumericValue(thisChar)));
                    ++thisMarker;
                } while (thisMarker < s1Length && Character.isDigit(thisChar = string1.charAt(thisMarker)));
                
                do {
                    thatNumValue = thatNumValue.multiply(BigInteger.TEN).add(BigInteger.valueOf(Character.getNumericValue(thatChar)));
                    ++thatMarker;
                } while (thatMarker < s2Length && Character.isDigit(thatChar = string2.charAt(thatMarker)));
                
                final int numCompare = thisNumValue.compareTo(thatNumValue);
                // Equal numbers such as "01" and "1" fall through, and the loop resumes after both
                // runs, which may differ in length.
                if (numCompare != 0) {
                    return numCompare;
                }
            } else if (thisChar - thatChar != 0) {
                return thisChar - thatChar;
            } else {
                ++thisMarker;
                ++thatMarker;
            }
        }
        // Reached once either string is exhausted, and the shorter string sorts first. This also
        // separates "a01" from "a1": they match numerically, then give 3 - 2 = 1.
        return s1Length - s2Length;
    }
    
    public int compare(Object obj1, Object obj2) {
        return compareNatural((String)obj1, (String)obj2);
    }
}
