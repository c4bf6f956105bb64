/*
 * Writes a mixed list of values, each preceded by the int id of the type picked for its class,
 * then reads them back by looking the type up from that id. Every value must match, and the stream
 * must then be fully consumed.
 */
package com.zentaria.util.datatransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zentaria.util.datatransfer.PrimitiveBinarySerializer.PrimitiveType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.jupiter.api.Test;

class PrimitiveBinarySerializerTest {

	@Test
	void roundTripsScalarsArraysAndMatrices() throws Exception {
		// The values include nulls inside arrays and matrices, an empty inner array, a non-ASCII
		// string and a boolean row of nine entries.
		Object[] values = { "grüß", 'x', 7L, 2.5, true, null, new String[] { "a", null },
				new boolean[][] { { true, false, true, true, false, false, false, false, true }, null },
				new int[][][] { { { 1, 2 }, {} } }, new double[] { 1.5 }, new byte[][] { { 3 } }, new long[] { -1 } };
		// Each class pairs with the value at the same index; the null value is written under
		// int[], so a null array must come back as null.
		Class<?>[] types = { String.class, char.class, Long.class, double.class, boolean.class, int[].class,
				String[].class, boolean[][].class, int[][][].class, double[].class, byte[][].class, long[].class };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < values.length; i++) {
			out.writeInt(PrimitiveBinarySerializer.fromClass(types[i]).getTypeId());
			PrimitiveBinarySerializer.writeValue(PrimitiveBinarySerializer.fromClass(types[i]), out, values[i]);
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Object[] read = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			PrimitiveType type = PrimitiveBinarySerializer.fromTypeIndex(in.readInt());
			read[i] = PrimitiveBinarySerializer.readValue(type, in);
		}
		assertArrayEquals(values, read);
		// Reading -1 shows the reader consumed exactly the bytes the writer produced, with nothing
		// left over.
		assertEquals(-1, in.read());
	}
}
