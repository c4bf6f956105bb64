package com.zentaria.util.api;

/**
 * Reads and writes a named property of a feature as a scalar, an array or a matrix.
 */
public interface PropertyAccessor {
    /**
     * Returns a property as a single string.
     *
     * @param feature the feature holding the property
     * @param propName the property name
     * @return the property value, or null if it is not available
     */
    String getString(FeatureNode feature, String propName);

    boolean set(FeatureNode feature, String propName, String value);

    String[] getStringArray(FeatureNode feature, String propName);

    boolean set(FeatureNode feature, String propName, String[] value);

    String[][] getStringMatrix(FeatureNode feature, String propName);

    boolean set(FeatureNode feature, String propName, String[][] value);

    Object getSelection(FeatureNode feature);

}
