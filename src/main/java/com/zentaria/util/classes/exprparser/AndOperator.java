/*
 * Operator node for logical and, printed as "&&" at AND precedence. collectMasks asks each child
 * for its flag masks. For each name in startMasks it then folds the children's masks together with
 * ArrayUtil.and, starting from an all-true array of that name's length.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.methods.ArrayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class AndOperator extends ExprOperatorListNode
{

	public AndOperator(int kind)
	{
		super(kind);
	}

	@Override
	public ExprNode2 newInstance()
	{
		return new AndOperator(AND);
	}
	
	@Override
	public Object accept(ExprVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}
	
	@Override
	public int precedence()
	{
		return Precedence.PRECEDENCE_AND;
	}
	
	@Override
	protected String getSymbol()
	{
		return "&&";
	}
	
	@Override
	public Map<String, boolean[]> collectMasks(Map<String, Map<String, boolean[]>> objFlagMasks,
			Map<String, Integer> startMasks, 
			Map<String, Function<String, Map<String, boolean[]>>> subsFunFlagSrc, 
			Map<String, Function<String, Map<String, boolean[]>>> subsParmFlagSrc)
	{
		Map<String, boolean[]> flags = new HashMap<String, boolean[]>();
		
		List<Map<String, boolean[]>> allFlags = new ArrayList<Map<String, boolean[]>>();
		for (int i = 0; i < childCount(); ++i)
			allFlags.add(
					getChildNode(i).collectMasks(objFlagMasks, startMasks, subsFunFlagSrc, subsParmFlagSrc)
					);

		// Only names in startMasks appear in the result. A child with no mask for a name
		// contributes a fresh all-false array of the same length. With no children the loop never
		// runs, so every mask stays all true.
		for (Map.Entry<String, Integer> entry: startMasks.entrySet())
		{
			boolean [] result = new boolean[entry.getValue()];
			Arrays.fill(result, true);
			for (Map<String, boolean[]> ent1: allFlags)
				result = ArrayUtil.and(result, ent1.getOrDefault(entry.getKey(), new boolean[result.length]));
			flags.put(entry.getKey(), result);
		}
		return flags;
	}
	
}
