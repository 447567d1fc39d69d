package com.brametix.conf;

import com.brametix.model.type.LanguageType;

import org.eclipse.swt.graphics.Point;

/**
 * Music settings: artist gallery item size and the language of artist names.
 */
public class MusicConfig {
	/**
	 * x is the item width and y its height; the settings file does not set them.
	 */
	public Point artistSize = new Point(90, 80);
	public LanguageType entNameLang = LanguageType.Korean;
}
