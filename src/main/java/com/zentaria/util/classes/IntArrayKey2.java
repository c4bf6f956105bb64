package com.zentaria.util.classes;

import java.util.Arrays;

/**
 * This class is needed because we want to have maps, and in particular also
 * hash maps, with equality lists of integers.
 */
public class IntArrayKey2 {

    public final String name;
    public final int[] values;

    public IntArrayKey2(String name, int[] values) {
        this.name = name;
        this.values = values;
    }

    @Override
    public final boolean equals(final Object other) {
        if (other instanceof IntArrayKey2) {
            IntArrayKey2 epo = (IntArrayKey2) other;
            // Both name and values must be non-null. The arrays are compared by content.
            if (name.equals(epo.name)) {
                if (Arrays.equals(values, epo.values)) return true;
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: name hash h and values {1,2} give (997*h+1)*997+2, wrapping on overflow.
        // Changing values while the key sits in a hash map makes it unreachable.
        int hash = name.hashCode();
        for (int value: values) {
            hash = 997*hash+value;
        }
        return hash;
    }

}
