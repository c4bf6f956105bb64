/*
 * Accepts arrays and matrices only when they hold exactly one element, and reduces them to the
 * single-string set. That set is inherited and rejects unless overridden.
 */
package com.zentaria.util.api;

public class ScalarPropertyAccessor extends DefaultPropertyAccessor {
    @Override
    public boolean set(FeatureNode feature, String propName, String[] value) {
        // An empty array is rejected here too, so value[0] is read only when present. For example,
        // {"5"} passes "5" on.
        if (value.length != 1) {
            rejectValue(propName);
        }
        return set(feature, propName, value[0]);
    }

    @Override
    public boolean set(FeatureNode feature, String propName, String[][] value) {
        if (value.length != 1 || value[0].length != 1) {
            rejectValue(propName);
        }
        return set(feature, propName, value[0][0]);
    }
}
