package com.zentaria.util.interfaces;

/**
 * <p>Provides a suggested variable name.</p>
 */
public interface VariableNameProvider {
    public String suggestedVariableName();
}
