package com.brametix.model.type;

/**
 * Language in which artist names are shown.
 */
public enum LanguageType {
	/**
	 * Names are shown in only these two languages.
	 */
	Korean, English
}
