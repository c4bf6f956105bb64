/*
 * Parse tree node for a matrix whose entries are its children in order. Its other methods print
 * it, check that entries agree on units and dimensions, and rescale entries to a shared exponent.
 * Substitution builds a new node only when at least one entry changes.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;

import java.util.Map;
import java.util.Optional;

/**
 * Node for a matrix constructor. Matrix entries are stored flattened as
 * children of the node.
 */
public class MatrixNode extends ExprNode2
{
	public MatrixNode(int kind)
	{
		super(kind);
	}

	@Override
	public ExprNode2 newInstance()
	{
		return new MatrixNode(VECTOR);
	}
	
	@Override
	public Object accept(ExprVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	@Override
	public void appendPrefix(StringBuilder sb)
	{
		if (sb.length() > 0)
			sb.append(' ');
		// The entry count follows the tag so the prefix form can be read back without a closing
		// marker.
		sb.append("(MAT) ").append(childCount());
		for (int i = 0; i < childCount(); ++i)
			getChildNode(i).appendPrefix(sb);
	}
	
	@Override
	public void setPositionRecursive(int positionInParent, int parserPosition)
	{
		super.setPositionRecursive(positionInParent, parserPosition);
		
		// Replaces this node in its parent with a new node holding all children except the first
		// and last. Example: children 0 to 4 move 1, 2 and 3 into slots 0, 1 and 2. With two or
		// fewer children the new node is empty.
		MatrixNode newParent = new MatrixNode(VECTOR);
		for (int i = 1; i < childCount() - 1; i++)
			getChildNode(i).attachTo(newParent, i-1);
		
		newParent.attachTo(getParentNode(), positionInParent);
	}

	@Override
	public int[] parseUnits(FlStringList list, IUnitConverter converter, int pos,
			boolean calcDims)
	{
		// A matrix is not accepted where calcDims is set.
		if (calcDims)
			throw new UnitException("Unit_syntax_error");		

		// Each row is replaced by the child's result. Every later entry is merged against the
		// first through ExprConditional.mergeUnits, and the first entry's units are returned, or
		// null when there are no entries.
		int [][] units = new int[childCount()][7];
		for (int i = 0; i < units.length; ++i)
		{
			units[i] = getChildNode(i).parseUnits(list, converter, pos, calcDims);
			if (i > 0)
			{
				ExprConditional.mergeUnits(units[0], units[i], converter);
			}
		}

		return (units.length > 0) ? units[0] : null;
	}

	@Override
	protected int evalUnitOp(int index, double scaler, FlStringList list, 
			IUnitConverter converter, int mode)
	{
		// Each entry reports an exponent, and the first nonzero one becomes the shared exponent.
		// Every other entry is passed to scaleChild with scaler raised to the difference. Example:
		// exponents 0, 3 and 1 with scaler 10 scale entry 0 by 10^-3 and entry 2 by 10^-2, and 3
		// is returned.
		int count = childCount();
		int [] exps = new int[count];
		int firstNonzeroExp = -1;
		for (int i = 0; i < count; ++i)
		{
			ExprNode2 child = getChildNode(i);
			exps[i] = child.evalUnitOp(index, scaler, list, converter, mode);
			if ((firstNonzeroExp == -1) && (exps[i] != 0))
				firstNonzeroExp = i;
		}

		// All exponents are zero, so nothing is rescaled.
		if (firstNonzeroExp == -1)
			return 0;
		
		for (int i = 0; i < count; ++i)
		{
			int e = exps[i] - exps[firstNonzeroExp]; 
			if (e != 0)
				scaleChild(i, Math.pow(scaler, e));
		}
		
		return exps[firstNonzeroExp];
	}

	@Override
	protected IUnitConverter.Dimension getDimensions(IUnitConverter converter)
	{
		// The first defined entry dimension becomes the result. Any later defined dimension that
		// differs makes the result inconsistent, and undefined entries are ignored.
		int count = childCount();
		IUnitConverter.Dimension [] dims = new IUnitConverter.Dimension[count];
		IUnitConverter.Dimension resultDim = IUnitConverter.Dimension.undefined();
		for (int i = 0; i < count; ++i)
		{
			dims[i] = getChildNode(i).getDimensions(converter);
			if (resultDim.isUndefined()) 
				resultDim = dims[i];
			else if (!dims[i].isUndefined() && !resultDim.equals(dims[i]))
				resultDim = IUnitConverter.Dimension.inconsistent();
		}

		// When the common dimension equals the converter's input dimensions, entries with no
		// dimension are replaced by the input unit. Optional.get throws NoSuchElementException if
		// no input unit is present.
		if (resultDim.equals(converter.getInputUnitDimensions()))
			for (int i = 0; i < count; ++i)
				if (dims[i].isUndefined())
				{
					Optional<String> inputUnit = converter.getInputUnit();
					replaceChildWithUnit(i, inputUnit.get());
				}

		return resultDim;
	}

	@Override
	public void appendTo(StringBuilder sb, Map<String, String> variableMap, int precedence)
	{
		sb.append("{");
		boolean didComma = false;
		for (int i = 0; i < childCount(); ++i)
		{
			ExprNode2 child = getChildNode(i);
			// children of kind 26 are skipped, kind 27 ends the entries
			if (child.getType() == LBRACE)
				continue;
			if (child.getType() == RBRACE)
				break;
			// Entries are separated by a comma and a space, with none before the first printed
			// entry, and each is printed with precedence 0.
			if (didComma)
				sb.append(", ");
			else
				didComma = true;
			child.appendTo(sb, variableMap, 0);
		}
		sb.append("}");
	}
	
	@Override
	public ExprNode2 substitute(Map<String, String> variableMap,
			Map<String, String> separatorDotMap)
	{
		// Entries are substituted first. If every result is the same object as its entry, this
		// node is returned unchanged; otherwise a new node takes the results in order.
		ExprNode2 [] substTable = new ExprNode2[childCount()];
		boolean allNodesFirst = true;
		for (int i = 0; i < childCount(); ++i)
		{
			ExprNode2 child = getChildNode(i);
			substTable[i] = child.substitute(variableMap, separatorDotMap);
			allNodesFirst = allNodesFirst && (substTable[i] == child);
		}
		
		if (allNodesFirst)
			return this;
		
		ExprNode2 newNode = newInstance();
		for (int i = 0; i < substTable.length; ++i)
			substTable[i].attachTo(newNode, i);
		
		return newNode;
	}

}
