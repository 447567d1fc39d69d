package com.brametix.util;

public class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * Milliseconds as "m:ss", e.g. 185000 gives "3:05"; negative values count as 0.
	 */
	public static String musicFormatTime(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		// Minutes are not wrapped into hours, e.g. 3725000 gives "62:05".
		return String.format("%d:%02d", seconds / 60, seconds % 60); //$NON-NLS-1$
	}
}
