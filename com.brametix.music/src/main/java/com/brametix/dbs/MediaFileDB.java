package com.brametix.dbs;

import com.brametix.entity.MusicFileEntity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;

/**
 * Storing and moving media files.
 */
public class MediaFileDB {

	/** Stores the parsed music file (insert or replace). */
	public void insertMediaFile(MusicFileEntity entity) throws IOException {
		try {
			AMDB.getMusicDB().save(entity);
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Moves the file to getNewFilePath() (unless it is already there) and moves its record; the
	 * entity then has the new path.
	 */
	public void fileMove(MusicFileEntity entity) throws Exception {
		if (entity.getNewFilePath().isEmpty()) {
			throw new IllegalArgumentException("no new path: " + entity.getFilePath());
		}
		String oldPath = entity.getFilePath();
		File source = new File(oldPath);
		File target = new File(entity.getNewFilePath());
		if (source.exists() && !target.exists()) {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			Files.move(source.toPath(), target.toPath());
		}
		entity.setFilePath(target.getPath());
		AMDB.getMusicDB().moveRecord(oldPath, entity);
	}
}
