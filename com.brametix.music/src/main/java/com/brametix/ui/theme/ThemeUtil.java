package com.brametix.ui.theme;

public class ThemeUtil {

	private ThemeUtil() {
	}

	/** The program has its light theme only. */
	public static boolean isDarkTheme() {
		// Callers always take their light-theme branch.
		return false;
	}
}
