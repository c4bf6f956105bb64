/*
 * Extends FeatureNode with structural edits: listing and adding child nodes, setting attributes,
 * and a MEMBER_ADD tag constant.
 */
package com.zentaria.util.api;

import java.util.List;

public interface EditableFeatureNode extends FeatureNode {
    public static final String MEMBER_ADD = "memberadd";

    List<FeatureNode> listChildren(boolean keepChildren);

    FeatureNode addChild(String tag, String elementTag);

    void setAttribute(String name, String value);
}
