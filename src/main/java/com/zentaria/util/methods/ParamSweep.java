package com.zentaria.util.methods;

import com.zentaria.util.classes.DoubleList;
import com.zentaria.util.exceptions.FlException;

/**
 * Helper class to do common tasks with parameter sweeps.
 */
public class ParamSweep {

    /**
     * Determine the length of a sweep given some data. The checkLength parameter causes the method to check the
     * sanity of a sparse sweep.
     * 
     * @param paramValues
     *            The data of the sweep.
     * @param sweepType
     *            The sweep type: "sparse" for sparse sweep, anything else for a normal sweep.
     * @param checkLength
     *            Do checks on the sanity of the sweep and throw an exception if checks fail.
     * @return The length of a sparse sweep; 0 for a non-empty normal sweep; -1 if the sweep is an empty sweep or
     *         invalid.
     */
    public static int sweepLength(double[][] paramValues, String sweepType, boolean checkLength) {
	// Returns the point count for a sparse sweep, 0 as a flag meaning full cross product, and -1
	// for an empty or invalid sweep.
	if ("sparse".equals(sweepType))
	{
	    // Sparse sweep.
	    if (paramValues.length > 0)
	    {
		int length = paramValues[0].length;

		// Every list must match the first one's length, because a sparse sweep pairs the i-th
		// value of each list into one point.
		for (int i = 1; i < paramValues.length; ++i)
		{
		    // Check that all lists have equal length.
		    if (paramValues[i].length != length)
		    {
			if (checkLength)
			{
			    // Throw an exception if allowed to pass.
			    throw new FlException("Parameter_lists_do_not_have_equal_length_for_sparse_sweeptype");
			}
			// Unequal lengths are reported as -1 only when checkLength is false.
			return -1;
		    }
		}
		return length > 0 ? length : -1;
	    }
	}
	else
	{
	    // Other sweep.
	    if (paramValues.length > 0)
	    {
		int length = paramValues[0].length;

		for (int i = 1; i < paramValues.length; ++i)
		{
		    // The shortest list decides the result, so any empty list makes the whole normal sweep
		    // empty (-1).
		    length = Math.min(length, paramValues[i].length);
		}
		if (length > 0)
		{
		    return 0;
		}
	    }
	}
	return -1;
    }

    /**
     * Check for duplicate names in the parameter list.
     * 
     * @param names
     *            The parameter names.
     */
    public static void checkDuplicateNames(String[] names) {
	// Sorts a copy so the caller's name order is kept. Sorting puts equal names next to each
	// other, so one pass over neighbours finds any duplicate.
	String[] sweepNames = names.clone();
	FlStringUtil.sort(sweepNames);

	for (int i = 0; i < sweepNames.length - 1; ++i)
	{
	    if (sweepNames[i].equals(sweepNames[i + 1]))
	    {
		// Found a duplicate parameter.
		throw new FlException("Duplicate_parameter_name_X_in_sweep_parameter_list#" + sweepNames[i]);
	    }
	}
    }

    /**
     * Expand the sweep values so that the sparse flag is not used anymore.
     * 
     * @param paramValues
     *            The sweep data.
     * @param paramsToFit
     *            The sweep parameters.
     * @param length
     *            The length of the sweep as obtained from sweepLength().
     * @return The expanded values.
     */
    public static double[] expandSweepValues(double[][] paramValues, int paramsToFit, int length) {
	DoubleList currentPoints = new DoubleList();

	if (length > 0)
	{
	    // Output is point-major. Lists a=[1,2] and b=[3,4] give 1,3,2,4.
	    for (int i = 0; i < length; ++i)
	    {
		for (int j = 0; j < paramsToFit; ++j)
		{
		    currentPoints.add(paramValues[j][i]);
		}
	    }
	}
	else if (0 == length)
	{
	    // index works like an odometer, one digit per parameter, with the last parameter changing
	    // fastest.
	    int[] index = new int[paramsToFit];
	    for (int i = 0; i < paramsToFit; ++i)
	    {
		index[i] = 0;
	    }

	    boolean done = false;

	    while (!done)
	    {
		for (int i = 0; i < paramsToFit; ++i)
		{
		    // An empty list is caught on the first pass, before any point is added.
		    if (index[i] >= paramValues[i].length)
		    {
			throw new FlException("Parameter_list_gives_empty_sweep");
		    }
		    currentPoints.add(paramValues[i][index[i]]);
		}
		// Advance the last index that still has room and reset the ones after it. a=[1,2],
		// b=[3,4,5] gives 1,3 1,4 1,5 2,3 2,4 2,5.
		for (int i = paramsToFit - 1; i >= 0; --i)
		{
		    if (index[i] + 1 < paramValues[i].length)
		    {
			index[i]++;
			break;
		    }
		    else
		    {
			index[i] = 0;
		    }
		}
		// The loop ends when every index has wrapped back to 0, which means each combination was
		// emitted exactly once.
		done = true;
		for (int i = 0; i < paramsToFit; ++i)
		{
		    done = done && (index[i] == 0);
		}
	    }
	}
	else
	{
	    // Any negative length ends up here.
	    if (0 == paramsToFit)
	    {

		throw new FlException("Parameter_names_must_not_be_empty");
	    }
	    else
	    {
		throw new FlException("Parameter_list_gives_empty_sweep");
	    }
	}

	return currentPoints.toArray();
    }
}
