package com.zentaria.util.interfaces;

public interface AnnotationValueSource {
    
    /**
     * @param aName name of a parameter or model input 
     * @return true if the value of the parameter comes from an annotation.
     */
    public boolean getAnnotationValue(String aName);
    
}
