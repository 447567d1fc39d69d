/*
 * Exposes its cover image bytes through IMovieEntity's getCover.
 */
package com.brametix.entity;

/**
 * A movie.
 */
public class MovieEntity extends AMEntity implements IMovieEntity {
	private byte[] cover;

	@Override
	public byte[] getCover() {
		return cover;
	}
}
