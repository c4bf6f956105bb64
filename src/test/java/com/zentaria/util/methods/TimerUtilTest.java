/*
 * Checks named timers: an offset of 2.5 adjusted by 1 reads 3.5 while stopped, resuming then
 * stopping adds the running time, a second stop returns the same total, and a removed timer
 * throws.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.util.exceptions.FlException;
import org.junit.jupiter.api.Test;

class TimerUtilTest {

	@Test
	void namedTimersSumStopAndResume() {
		TimerUtil.setTimerOffset("t", 2.5);
		TimerUtil.adjustTimer("t", 1);
		assertEquals(3.5, TimerUtil.elapsedTime("t"), 1e-9);
		TimerUtil.resumeTimer("t");
		double total = TimerUtil.stopTimer("t");
		assertTrue(total >= 3.5 && total < 4.5, "" + total);
		assertEquals(total, TimerUtil.stopTimer("t"), 1e-9);
		TimerUtil.removeTimer("t");
		assertThrows(FlException.class, () -> TimerUtil.elapsedTime("t"));
	}
}
