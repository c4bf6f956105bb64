/*
 * Interface for a node in a tree of model features, read and written through named properties held
 * as scalars, arrays or matrices. A node exposes its tag, ids, index positions and spatial
 * dimension data. It also offers navigation to its parent, children and related features, along
 * with entity, selection, enable and removal operations.
 */
package com.zentaria.util.api;

import java.util.List;

public interface FeatureNode {

    /**
     * Setters take whole values, positions given by one or two int indices or a string index, and
     * array and matrix forms. Each returns a FeatureNode.
     */
    FeatureNode set(String name, String value);

    FeatureNode set(String name, int dim_1, String value);

    FeatureNode set(String name, int dim_1, int dim_2, String value);

    FeatureNode set(String name, String[] value);

    FeatureNode set(String name, String[][] value);

    FeatureNode set(String name, String index, String value);

    String getString(String name);

   String[] getArray(String name);

    String[][] getMatrix(String name);

    String getTag();

    FeatureNode setTag(String tag);

    String getStringScalar(String name);

    String getId();

    String getParentId();

    String[] getFieldId();

    String getKey();

    int getFirstIndex();

    int getSecondIndex();

    int getSDim();

    boolean isAxisymmetric();

    String[] getSpatialCoordinateNames();

    String[] getMaterialCoordinateNames();

    FeatureNode getParent();

    FeatureNode getChild(String tag);

    FeatureNode getOtherFeature(String tag);

    List<FeatureNode> getOtherFeatures(String tag);

    FeatureNode createOtherFeature(String tag, String featureTag);

    void remove();

    FeatureNode getSpecial(final String tag);

    int[] getEntities(int dim);

    void setEntities(int dim, int[] entities);

    Object getSelection();

    void enable(final boolean enabled);
}
