/*
 * Plain holder for an album record as read from the music files. Each string field starts as ""
 * and each setter passes its argument through nz before storing it. The getters hand back the
 * stored strings unchanged.
 */
package com.brametix.entity;

import static com.brametix.util.StringUtils.nz;

/**
 * An album with its (first) artist, as recorded from the music files.
 */
public class AlbumEntity {
	private String albumId = "";
	private String albumName = "";
	/**
	 * The artist's id and name are kept here apart from the album id and album name.
	 */
	private String entId = "";
	private String entName = "";
	private String releasedDate = "";

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = nz(albumId);
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = nz(albumName);
	}

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = nz(entId);
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = nz(entName);
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = nz(releasedDate);
	}
}
