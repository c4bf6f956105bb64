package com.zentaria.util.classes;

import java.util.Objects;

/**
 * Keys order by name and then by flag, with true before false for the same name. Equal names
 * include two null names.
 */
public class NameFlagKey implements
        Comparable<NameFlagKey> {

    // ========================================================================
    // Functional unit
    // ========================================================================

    public final String name;
    public final boolean flag;

    public NameFlagKey(final String name,
                       final boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    // ========================================================================
    // Ordering
    // ========================================================================

    /**
     * Compare with other elements, first on name, then on flag.
     */
    public int compareKeys(final NameFlagKey other) {
        // Compare names first.
        int c = (name == null) ? ((other.name == null) ? 0 : -1)
                : ((other.name == null) ? 1 : name.compareTo(other.name));

        // The result is clamped to -1, 0 or 1. Two null names are equal, and a null name sorts
        // before any non-null name.
        if (c < 0) {
            return -1;
        } else if (c > 0) {
            return 1;
        } else {
            // When names are equal, sort flag==true before flag==false.
            if (this.flag == other.flag) {
                return 0;
            } else if (this.flag) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    // ========================================================================
    // Overrides
    // ========================================================================

    @Override
    public final int hashCode() {
        // A null name hashes as 0, which matches equals treating two null names as equal.
        final int h1 = (name != null) ? name.hashCode() : 0;
        final int h2 = Boolean.valueOf(flag).hashCode();
        // Boolean hashes are 1231 for true and 1237 for false, so a null name with flag true gives
        // 1231. Larger name hashes wrap around silently on overflow.
        return (997 * h1) + h2;
    }

    @Override
    public final boolean equals(final Object other) {
        // Two keys are equal exactly when the names match (null matching null) and the flags
        // match.
        if (other instanceof NameFlagKey) {
            NameFlagKey epo = (NameFlagKey) other;

            // Compare names first; keeping in mind that names may be null.
            if (Objects.equals(epo.name, name)) {
                if (epo.flag == flag) return true;
                else return false;
            } else if (epo.flag == flag) {
                if (name != null && name.equals(epo.name)) {
                    return true;
                } else {
                    return false;
                }
            } else if (name != null && name.equals(epo.name) && flag == epo.flag) {
                return true;
            } else return false;
        }
        return false;
    }

    @Override
    public int compareTo(final NameFlagKey o) {
        return compareKeys(o);
    }
}
