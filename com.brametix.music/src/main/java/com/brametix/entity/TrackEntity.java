/*
 * Holds a track's ids and names together with its album and artist. Each setter passes its value
 * through nz, and here only the title and hasFileNo have getters.
 */
package com.brametix.entity;

import static com.brametix.util.StringUtils.nz;

/**
 * A track (song) of an album; hasFileNo is never set, so it stays empty.
 */
public class TrackEntity {
	private String trackId = "";
	private String title = "";
	private String albumId = "";
	private String albumName = "";
	/**
	 * The artist of the track, kept apart from the album fields.
	 */
	private String entId = "";
	private String entName = "";
	private String hasFileNo = "";

	public void setTrackId(String trackId) {
		this.trackId = nz(trackId);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = nz(title);
	}

	public void setAlbumId(String albumId) {
		this.albumId = nz(albumId);
	}

	public void setAlbumName(String albumName) {
		this.albumName = nz(albumName);
	}

	public void setEntId(String entId) {
		this.entId = nz(entId);
	}

	public void setEntName(String entName) {
		this.entName = nz(entName);
	}

	public String getHasFileNo() {
		return hasFileNo;
	}
}
