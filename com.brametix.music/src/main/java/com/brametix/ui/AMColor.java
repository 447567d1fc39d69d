package com.brametix.ui;

import org.eclipse.swt.graphics.Color;

/**
 * Shared colours. SWT colours made without a device hold no system resource, so they need no
 * display and are never disposed.
 */
public class AMColor {

	public static final Color COLOR_BLACK = new Color(0, 0, 0);
	public static final Color COLOR_WHITE = new Color(255, 255, 255);
	public static final Color COLOR_BLUE = new Color(0, 0, 255);
	public static final Color COLOR_DARK_MAGENTA = new Color(128, 0, 128);

	private AMColor() {
	}

	/**
	 * Each call makes a new Color, so compare colours with equals, not ==.
	 */
	public static Color getColor(int red, int green, int blue) {
		return new Color(red, green, blue);
	}
}
