/*
 * Immutable pair of ints, ordered by first and then by second: (1, 9) comes before (2, 0), and (2,
 * 3) before (2, 5).
 */
package com.zentaria.util.classes;

public class IntPair
implements Comparable
{
	final public int first;
	final public int second;

	public IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}

	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		s.append("(").append(first).append(", ").append(second).append(")");
		return s.toString();
	}

	/**
	 * Computed as first + 31 * second, so (1, 0) gives 1 and (0, 1) gives 31; large values wrap
	 * around.
	 */
	@Override
	public int hashCode()
	{
		int code = first;
		code += second * 31;
		return code;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof IntPair))
			return false;
		IntPair b = (IntPair) o;
		if ((first == b.first) && (second == b.second))
			return true;
		return false;
	}

	public int compareWith(IntPair b)
	{
		if (first < b.first)
			return -1;
		if (first > b.first)
			return 1;
		if (second < b.second)
			return -1;
		if (second > b.second)
			return 1;
		return 0;
	}

	/**
	 * An argument that is not an IntPair raises ClassCastException.
	 */
	@Override
	public int compareTo(Object o1)
	{
		return compareWith((IntPair) o1);
	}
}
