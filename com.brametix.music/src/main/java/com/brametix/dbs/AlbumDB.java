package com.brametix.dbs;

import com.brametix.entity.AlbumEntity;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The albums recorded from the music files (table ALBUM).
 */
public class AlbumDB {

	private static AlbumEntity map(ResultSet rs) throws SQLException {
		AlbumEntity a = new AlbumEntity();
		a.setAlbumId(rs.getString("ALBUM_ID"));
		a.setAlbumName(rs.getString("ALBUM_NAME"));
		a.setEntId(rs.getString("ENT_ID"));
		a.setEntName(rs.getString("ENT_NAME"));
		a.setReleasedDate(rs.getString("RELEASED_DATE"));
		return a;
	}

	public AlbumEntity getAlbumById(String albumId) {
		return AMDB.queryOne("SELECT * FROM ALBUM WHERE ALBUM_ID = ?", AlbumDB::map, albumId);
	}

	/** The album of that name (and of that artist when entName is not empty), or null. */
	public AlbumEntity getAlbumByName(String albumName, String entName) {
		// With null taken as "", the "? = ''" test drops the artist condition. ORDER BY keeps the
		// same album when several match.
		String ent = entName == null ? "" : entName;
		return AMDB.queryOne("SELECT * FROM ALBUM WHERE ALBUM_NAME = ? AND (? = '' OR ENT_NAME = ?) ORDER BY ALBUM_ID",
				AlbumDB::map, albumName, ent, ent);
	}
}
