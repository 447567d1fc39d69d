package com.brametix.ui.theme;

public class ThemeUtil {

	/** System property that switches the galleries to their dark colours. */
	public static final String DARK_THEME_PROPERTY = "brametix.darkTheme"; //$NON-NLS-1$

	private ThemeUtil() {
	}

	public static boolean isDarkTheme() {
		return Boolean.getBoolean(DARK_THEME_PROPERTY);
	}
}
