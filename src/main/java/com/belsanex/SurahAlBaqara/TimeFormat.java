/*
 * Turns millisecond playback positions into clock-style text.
 */
package com.belsanex.SurahAlBaqara;

/**
 * Formats playback times for the time views.
 */
public final class TimeFormat {

	private TimeFormat() {
	}

	/**
	 * Returns the given time as "m:ss", or "h:mm:ss" from one hour on; 61000 gives "1:01".
	 */
	public static String format(int millis) {
		// For 3725000 ms: 3725 s, 1 hour, 3725 / 60 % 60 = 2 minutes and 5 seconds, giving
		// "1:02:05"; fractions of a second are cut off.
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
}
