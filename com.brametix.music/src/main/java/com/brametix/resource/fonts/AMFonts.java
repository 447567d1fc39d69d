package com.brametix.resource.fonts;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Fonts of the system font's height, created once and kept for the program's life; callers must
 * not dispose them.
 */
public class AMFonts {

	private static final Map<AMFontType, Font> fonts = new EnumMap<>(AMFontType.class);

	private AMFonts() {
	}

	public static Font getFont(AMFontType type) {
		Font font = fonts.get(type);
		// A font that has been disposed elsewhere is created again.
		if (font == null || font.isDisposed()) {
			Display display = Display.getDefault();
			// Takes the height of the system font's first font data, so these fonts match the
			// system size.
			int height = display.getSystemFont().getFontData()[0].getHeight();
			font = new Font(display, new FontData(type.getFontName(), height, SWT.NORMAL));
			fonts.put(type, font);
		}
		return font;
	}
}
