/*
 * Base for leaf nodes that print as their own text and ignore renaming.
 */
package com.zentaria.util.classes.exprparser;

import java.util.Map;

//***********************************************************************************
public abstract class ExprLeafNode extends ExprNode2
//***********************************************************************************
{
    // Method
    //---------------------------------------------------------------------
    public ExprLeafNode(int type)
    //---------------------------------------------------------------------
    {
        super(type);
    }

    @Override
    public void appendTo(StringBuilder sb, Map<String,String> map, int depth)
    {
        // Map and depth are unused, and a node without text appends "null".
        sb.append(getText());
    }

    @Override
    public ExprNode2 substitute(Map<String,String> renaming, Map<String,String> indices)
    {
        // Returns this node rather than a copy.
        return this;
    }
}
