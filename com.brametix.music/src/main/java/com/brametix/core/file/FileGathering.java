package com.brametix.core.file;

import com.brametix.model.type.MediaType;
import com.brametix.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the media files of a folder (music files for MediaType.Music).
 */
public class FileGathering {
	private final MediaType mediaType;

	public FileGathering(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/** The music files in folder (and in its sub folders when withSubFolders), sorted by path. */
	public List<File> gathering(String folder, boolean withSubFolders) throws IOException {
		List<File> list = new ArrayList<>();
		collect(new File(folder), withSubFolders, list);
		return list;
	}

	private void collect(File dir, boolean withSubFolders, List<File> list) throws IOException {
		// null when dir is missing, is not a folder or cannot be read; such a folder adds nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Entries are sorted per folder, so a sub folder's files come at that folder's place in
		// the order.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				if (withSubFolders) {
					collect(file, true, list);
				}
			} else if (mediaType == MediaType.Music && FileUtil.isMusicFile(file.getPath())) {
				list.add(file);
			}
		}
	}
}
