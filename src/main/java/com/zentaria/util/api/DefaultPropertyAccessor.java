/*
 * Base property accessor that reads nothing and refuses every write. The string and array getters
 * are built on getStringMatrix, which returns null here. Without an override, all three getters
 * therefore return null, and each setter throws through rejectValue. Subclasses override
 * getStringMatrix to supply data and reuse the conversion chain.
 */
package com.zentaria.util.api;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;

public class DefaultPropertyAccessor implements PropertyAccessor {
    @Override
    public String getString(FeatureNode feature, String propName) {
        String[] vec_ = getStringArray(feature, propName);
        return vec_ == null ? null : FlStringUtil.delimitedString(vec_, ",");
    }

    @Override
    public boolean set(FeatureNode feature, String propName, String value) {
        rejectValue(propName);
        return false;
    }

    @Override
    public String[] getStringArray(FeatureNode feature, String propName) {
        String[][] mat_ = getStringMatrix(feature, propName);
        if (mat_ == null) {
            return null;
        }
        String[] arr_ = new String[mat_.length];
        int i = 0;
        for (String[] s_ : mat_) {
            // Each row must hold exactly one element. For example, {{"a"},{"b"}} becomes
            // {"a","b"}, while a row like {"a","b"} or an empty row throws with the property name.
            if (s_.length != 1) {
                throw new FlException("Property_X_cannot_be_converted_to_array#" + propName);
            }
            arr_[i++] = s_[0];
        }
        return arr_;
    }

    @Override
    public boolean set(FeatureNode feature, String propName, String[] value) {
        rejectValue(propName);
        return false;
    }

    @Override
    public String[][] getStringMatrix(FeatureNode feature, String propName) {
        return null;
    }

    @Override
    public boolean set(FeatureNode feature, String propName, String[][] value) {
        rejectValue(propName);
        return false;
    }

    /**
     * Always throws, carrying the property name as the "Property" parameter. Setters here and in
     * subclasses call it to refuse a value.
     */
    protected void rejectValue(String propName) {
        FlException exception = new FlException("Invalid_property_value");
        exception.addParameterPair("Property", propName);
        throw exception;
    }

    @Override
    public Object getSelection(FeatureNode feature) {
        return null;
    }
}
