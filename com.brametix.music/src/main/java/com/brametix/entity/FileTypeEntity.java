package com.brametix.entity;

import java.io.File;

/**
 * An entity backed by a file; the file name (without extension), extension, folder name and
 * directory path are derived from the path.
 */
public class FileTypeEntity extends AMEntity {
	private String filePath = "";
	private String fileName = "";
	private String fileExt = "";
	private String folderName = "";
	private String dirPath = "";

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath == null ? "" : filePath;
		File file = new File(this.filePath);
		String name = file.getName();
		// dot > 0 keeps a leading dot in the name: ".mp3" gives name ".mp3" and no extension,
		// while "a.b.mp3" gives "a.b" and "mp3".
		int dot = name.lastIndexOf('.');
		fileName = dot > 0 ? name.substring(0, dot) : name;
		fileExt = dot > 0 ? name.substring(dot + 1) : "";
		// A bare file name has no parent, so dirPath and folderName stay empty.
		File parent = file.getParentFile();
		dirPath = parent == null ? "" : parent.getPath();
		folderName = parent == null ? "" : parent.getName();
	}

	/** The file name without its extension. */
	public String getFileName() {
		return fileName;
	}

	/** The file name with its extension. */
	public String getFileFullName() {
		return fileExt.isEmpty() ? fileName : fileName + "." + fileExt;
	}

	public String getFileExt() {
		return fileExt;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getDirPath() {
		return dirPath;
	}

	public boolean isExist() {
		// This checks the disk on every call; nothing is cached.
		return !filePath.isEmpty() && new File(filePath).exists();
	}

	/** The file size for display, e.g. "3.4M". */
	public String getFileSizeStr() {
		long size = filePath.isEmpty() ? 0 : new File(filePath).length();
		// From 1 MiB up, the size is shown in M with one decimal; below that, in whole K. For
		// example, 3,565,158 bytes gives "3.4M" and 1536 bytes gives "2K". A missing file has
		// length 0 and gives "0K".
		if (size >= 1024 * 1024) {
			return String.format("%.1fM", size / (1024.0 * 1024.0));
		}
		return String.format("%.0fK", size / 1024.0);
	}
}
