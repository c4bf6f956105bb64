package com.zentaria.util.methods;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Date and time text helpers.
 */
public final class DateTimeUtil {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneOffset.UTC);

	private DateTimeUtil() {
	}

	/** The UTC clock time of the millis, e.g. 83000 gives "00:01:23" (a duration under a day). */
	public static String formatEpochMillis(long millis) {
		return TIME.format(Instant.ofEpochMilli(millis));
	}
}
