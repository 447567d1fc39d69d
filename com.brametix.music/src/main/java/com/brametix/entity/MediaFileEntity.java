package com.brametix.entity;

/**
 * A media file (music, image or movie).
 */
public class MediaFileEntity extends FileTypeEntity {
	private String mediaType = "";

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		// null becomes "" so getMediaType never returns null.
		this.mediaType = mediaType == null ? "" : mediaType;
	}
}
