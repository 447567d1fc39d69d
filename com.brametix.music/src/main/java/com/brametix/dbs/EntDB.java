package com.brametix.dbs;

import com.brametix.entity.ArtistEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.EntSearchTypeEntity;
import com.brametix.model.type.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * Entertainers in general; in this program they are the music artists of ArtistDB.
 */
public class EntDB {

	/** The nations of the artists of the music files, with their numbers of artists. */
	public List<EntSearchTypeEntity> getEntNationList(MediaType mediaType) {
		List<EntSearchTypeEntity> list = new ArrayList<>();
		// Only music has entertainers here; other types get an empty list.
		if (mediaType != MediaType.Music) {
			return list;
		}
		// An empty gender counts artists of every gender. The nation is both key and label.
		AMDB.getArtistDB().nationCounts("").forEach((nation, cnt) -> list.add(new EntSearchTypeEntity(EntSearchTypeEntity.NATION, nation, nation, cnt)));
		return list;
	}

	/** Stores the artist (insert or replace). */
	public void insertEntity(EntEntity entity, IDBConnection.DBType dbType) throws Exception {
		updateEntity(entity);
	}

	/** Stores the artist, or only its rate for a plain entertainer. */
	public void updateEntity(EntEntity entity) {
		// An ArtistEntity stores every column. Any other entity only updates the rate of an
		// existing row, and one without id changes nothing.
		if (entity instanceof ArtistEntity) {
			AMDB.getArtistDB().save((ArtistEntity) entity);
		} else if (!entity.getEntId().isEmpty()) {
			AMDB.updateUnchecked("UPDATE ARTIST SET MY_RATE = ? WHERE ENT_ID = ?", entity.getMyRate(), entity.getEntId());
		}
	}
}
