/*
 * Looks up a named value, either as a double or as a Complex.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.classes.Complex;

public interface ParameterLookup {
    
    public double getNumericValue(String aName);
    
    public Complex getVariable(String aName);
    
}
