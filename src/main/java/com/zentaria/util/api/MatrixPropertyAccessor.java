/*
 * Accessor backed by a matrix given at construction. Reads return that matrix, and the inherited
 * conversions turn it into an array or string. Every write is accepted with true, and nothing is
 * stored.
 */
package com.zentaria.util.api;

public class MatrixPropertyAccessor extends DefaultPropertyAccessor {
    private final String[][] matrix;
    /**
     * Set by the constructor used. A matrix passed in as null therefore reads back as null instead
     * of being rejected.
     */
    private boolean hasMatrix;

    public MatrixPropertyAccessor() {
        hasMatrix = false;
        matrix = null;
    }

    public MatrixPropertyAccessor(String[][] matrix) {
        hasMatrix = true;
        this.matrix = matrix;
    }

    @Override
    public boolean set(FeatureNode node, String name, String value) {
        return true;
    }

    @Override
    public boolean set(FeatureNode node, String name, String[] value) {
        return true;
    }

    @Override
    public boolean set(FeatureNode node, String name, String[][] value) {
        return true;
    }

    @Override
    public String[][] getStringMatrix(FeatureNode node, String name) {
        if (hasMatrix) {
            return matrix;
        }
        rejectValue(name);
        return null;
    }
}
