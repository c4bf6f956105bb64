/*
 * Checks that a three-index angle table survives a round trip through toSerialString and parse,
 * and that Java serialization can write it.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class CsAngleInfoTest {

	@Test
	void serialStringRoundTripFindsSwappedAngle() {
		CsAngleInfo info = new CsAngleInfo();
		info.put(1, 2, 3, 0.5);
		info.put(4, 5, 6, 1.25);
		CsAngleInfo back = CsAngleInfo.parse(info.toSerialString());
		assertEquals(2, back.size());
		// The angle was stored under (1, 2, 3) but is read under (1, 3, 2), so the test expects a
		// lookup to match either order of the last two indices.
		assertEquals(0.5, back.get(1, 3, 2));
		assertEquals(1.25, back.get(4, 5, 6));
	}

	@Test
	void serializes() throws Exception {
		CsAngleInfo info = new CsAngleInfo();
		info.put(1, 2, 3, 0.5);
		// Passing only needs writeObject to finish without an exception, since the written bytes
		// are discarded.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(info);
	}
}
