/*
 * Checks that a generated tone survives writing to 32-bit float and 16-bit WAV: 50 ms at 8000 Hz
 * gives 400 samples, and reading back yields a time row with step 1/8000 plus one data row.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

class SoundUtilTest {

	@Test
	void toneSurvivesWavRoundTrip() {
		double[] tone = SoundUtil.generateTone(440, 50, 8000f);
		assertEquals(400, tone.length);
		File wav = SoundUtil.writeAudio32BitFloat(tone, 8000f, 1);
		wav.deleteOnExit();
		assertEquals(0.05, SoundUtil.readDuration(wav), 1e-9);
		double[][] data = SoundUtil.readChannelData(wav);
		assertEquals(2, data.length);
		assertEquals(1.0 / 8000, data[0][1], 1e-9);
		assertArrayEquals(tone, data[1], 1e-6);
		File wav16 = SoundUtil.writeAudio(tone, 8000f);
		wav16.deleteOnExit();
		assertArrayEquals(tone, SoundUtil.readChannelData(wav16)[1], 1e-3);
	}
}
