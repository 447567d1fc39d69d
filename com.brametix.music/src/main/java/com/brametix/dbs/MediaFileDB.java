package com.brametix.dbs;

import com.brametix.entity.MusicFileEntity;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Storing media files and moving their records.
 */
public class MediaFileDB {

	/** Stores the parsed music file (insert or replace). */
	public void insertMediaFile(MusicFileEntity entity) throws IOException {
		try {
			AMDB.getMusicDB().save(entity);
		} catch (SQLException e) {
			// Wrapped so callers handle database and file errors alike.
			throw new IOException(e);
		}
	}

	/** Moves the record of the moved file to getNewFilePath(); the entity then has the new path. */
	public void fileMove(MusicFileEntity entity) throws Exception {
		String oldPath = entity.getFilePath();
		// Set before moveRecord, which reads the new path from the entity. If the move fails, the
		// entity still holds the new path.
		entity.setFilePath(entity.getNewFilePath());
		AMDB.getMusicDB().moveRecord(oldPath, entity);
	}
}
