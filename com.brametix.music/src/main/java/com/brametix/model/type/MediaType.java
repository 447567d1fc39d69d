package com.brametix.model.type;

/**
 * Kind of media the program manages; this program manages music only.
 */
public enum MediaType {
	/**
	 * Music is the only constant, since this program manages music alone.
	 */
	Music
}
