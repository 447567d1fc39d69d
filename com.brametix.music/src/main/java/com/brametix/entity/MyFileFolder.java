package com.brametix.entity;

/**
 * A folder of the file system.
 */
public class MyFileFolder extends MyFolder {
	public MyFileFolder() {
	}

	/**
	 * The path goes through setPath, so a null path is stored as "".
	 */
	public MyFileFolder(String path) {
		setPath(path);
	}
}
