package com.brametix.entity;

import com.brametix.model.type.MediaType;

import java.io.File;

/**
 * A registered folder. subOpen asks the music table to load the sub folders too; the root
 * folder is the registered folder this one lies in (itself when not set).
 */
public abstract class MyFolder extends AMEntity {
	private String path = "";
	private MediaType mediaType = MediaType.Music;
	private boolean subOpen;
	private MyFolder rootFolder;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
	}

	/** The last segment of the path. */
	public String getName() {
		String name = new File(path).getName();
		// A root such as "/" has an empty name, so the whole path is shown instead.
		return name.isEmpty() ? path : name;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public boolean isSubOpen() {
		return subOpen;
	}

	public void setSubOpen(boolean subOpen) {
		this.subOpen = subOpen;
	}

	public MyFolder getRootFolder() {
		// This falls back to this folder, so it never returns null and an unset root means the
		// folder is its own root.
		return rootFolder == null ? this : rootFolder;
	}

	public void setRootFolder(MyFolder rootFolder) {
		this.rootFolder = rootFolder;
	}

	@Override
	public String toString() {
		return getName();
	}
}
