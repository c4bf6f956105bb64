/*
 * Logical-or list node written with the "||" symbol. Its collectMasks builds one boolean array per
 * key in sizes and merges each child's mask for that key into it through ArrayUtil.or.
 */
package com.zentaria.util.classes.exprparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

//***********************************************************************************
public class LogicalOrNode extends ExprOperatorListNode
//***********************************************************************************
{
    // Method
    //----------------------------------------------------------------------
    public LogicalOrNode(int type)
    //----------------------------------------------------------------------
    {
        super(type);
    }

    @Override
    public ExprNode2 newInstance()
    {
        return new LogicalOrNode(OR);
    }

    @Override
    public Object accept(ExprVisitor visitor, Object object)
    {
        return visitor.visit(this, object);
    }

    @Override
    public int precedence()
    {
        return 40;
    }

    @Override
    protected String getSymbol()
    {
        return "||";
    }

    @Override
    public Map<String,boolean[]> collectMasks(
            Map<String,Map<String,boolean[]>> perModelPerGeomMasks,
            Map<String,Integer> sizes,
            Map<String,Function<String,Map<String,boolean[]>>> functionNameToGeomResolvers,
            Map<String,Function<String,Map<String,boolean[]>>> functionModelToEntityAssociations)
    {
        Map<String,boolean[]> result = new HashMap<String,boolean[]>();
        List<Map<String,boolean[]>> childResults = new ArrayList<Map<String,boolean[]>>();
        // All child masks are computed first. A child that keeps the base collectMasks throws
        // UnsupportedOperationException, which aborts the whole call.
        for(int i = 0; i < this.childCount(); ++i)
            childResults.add(this.getChildNode(i).collectMasks(perModelPerGeomMasks, sizes, functionNameToGeomResolvers, functionModelToEntityAssociations));
        // Only keys in sizes reach the result, so keys a child returns outside sizes are dropped.
        // With no children, every array stays all false.
        for(Map.Entry<String,Integer> entry : sizes.entrySet())
        {
            boolean[] vals = new boolean[entry.getValue()];
            Arrays.fill(vals, false);
            for (Map<String,boolean[]> childResult : childResults)
                vals = com.zentaria.util.methods.ArrayUtil.or(vals, childResult.getOrDefault(entry.getKey(), new boolean[vals.length]));
            result.put(entry.getKey(), vals);
        }
        return result;
    }
}
