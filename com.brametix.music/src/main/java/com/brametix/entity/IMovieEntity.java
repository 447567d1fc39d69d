package com.brametix.entity;

/**
 * A movie with a cover image.
 */
public interface IMovieEntity {
	/**
	 * The raw image bytes. MovieEntity returns null when no cover is held.
	 */
	byte[] getCover();
}
