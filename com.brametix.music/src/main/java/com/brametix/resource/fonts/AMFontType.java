/*
 * Font types that AMFonts creates, each holding the SWT font family name.
 */
package com.brametix.resource.fonts;

public enum AMFontType {

	Serif("Serif"); //$NON-NLS-1$

	private final String fontName;

	AMFontType(String fontName) {
		this.fontName = fontName;
	}

	String getFontName() {
		return fontName;
	}
}
