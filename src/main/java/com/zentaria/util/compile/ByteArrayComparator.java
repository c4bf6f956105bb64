/*
 * Orders byte arrays by content: shorter arrays come first, then the first differing signed byte
 * decides, e.g. {1, 2} against {1, 5} gives -3.
 */
package com.zentaria.util.compile;

import java.util.Comparator;

public class ByteArrayComparator implements Comparator<byte[]>
{
	public int compareBytes(byte[] place1, byte[] place2)
	{
		if (place1 == place2)
			return 0;

		int diff = place1.length - place2.length;
		if (diff != 0)
			return diff;

		for (int i=0;i<place1.length; i++)
		{
			diff = place1[i]-place2[i];
			if (diff != 0)
				return diff;
		}
		return 0;
	}

	@Override
	public int compare(byte[] o1, byte[] o2)
	{
		return compareBytes(o1, o2);
	}
}
