/*
 * Ranks three status levels, DEFAULT below WARNING below ERROR. combine returns the more severe of
 * two levels, and fromFlags lets errors win over warnings.
 */
package com.zentaria.util.classes;

import java.util.Objects;
import java.util.function.Supplier;

public enum StatusDecoration {
    DEFAULT,
    WARNING,
    ERROR;
    
    public static StatusDecoration fromFlags(boolean hasErrors, boolean hasWarnings) {
        return hasErrors ? ERROR : hasWarnings ? WARNING : DEFAULT;
    }
    
    public StatusDecoration combine(StatusDecoration other) {
        Objects.requireNonNull(other);
        switch (this) {
        case DEFAULT:
           return other;
        case WARNING:
            return other == ERROR ? ERROR : WARNING;
        case ERROR:
            return ERROR;
        default:
            throw new IllegalStateException();
        }
    }
    
    public StatusDecoration combineLazy(Supplier<StatusDecoration> other) {
        // Skips the supplier when this is already ERROR, since nothing can raise the result
        // further.
        return this == ERROR ? ERROR : combine(other.get());
    }
}
