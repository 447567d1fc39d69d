package com.brametix.util;

public class StringUtils {

	private StringUtils() {
	}

	/** The text, or "" for null. */
	public static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Pads the text on the left with the fill text up to the given length, e.g. ("3", 2, "0")
	 * gives "03". A null or empty text stays empty; a longer text is returned as it is.
	 */
	public static String getLPad(String str, int length, String fill) {
		if (str == null || str.isEmpty()) {
			return "";
		}
		if (fill == null || fill.isEmpty()) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		// A multi-character fill can overshoot the length, e.g. ("7", 4, "ab") gives "abab7".
		while (sb.length() + str.length() < length) {
			sb.append(fill);
		}
		return sb.append(str).toString();
	}
}
