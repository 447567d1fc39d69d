package com.brametix.dbs;

import static com.brametix.util.StringUtils.nz;

import com.brametix.entity.ArtistEntity;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.melon.Artist;
import com.brametix.model.json.AMJsonHelper;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The music files (table MUSIC_FILE). ENT_NAME and CATEGORY hold the JSON that
 * MusicFileEntity.getEntName()/getCategory() give.
 */
public class MusicDB {
	private static final String COLS = "FILE_PATH, DIR_PATH, MEDIA_TYPE, TITLE, ENT_ID, ENT_NAME, ALBUM_ID, ALBUM_NAME,"
			+ " TRACK_ID, TRACK_NO, DISK_NO, RELEASED_DATE, CATEGORY, COMPOSER, TAG_COMMENT, LYRIC, COVER_URL,"
			+ " COVER_SIZE, NET_RATE, BIT_RATE, AUDIO_FORMAT, TRACK_LENGTH";
	private static final String SELECT = "SELECT " + COLS + " FROM MUSIC_FILE ";
	private static final String ORDER = " ORDER BY DIR_PATH, FILE_PATH";

	static MusicFileEntity map(ResultSet rs) throws SQLException {
		MusicFileEntity e = new MusicFileEntity();
		e.setFilePath(rs.getString("FILE_PATH"));
		e.setMediaType(rs.getString("MEDIA_TYPE"));
		e.setTitle(rs.getString("TITLE"));
		e.setEntId(rs.getString("ENT_ID"));
		e.setEntName(rs.getString("ENT_NAME"));
		e.setAlbumId(rs.getString("ALBUM_ID"));
		e.setAlbumName(rs.getString("ALBUM_NAME"));
		e.setTrackId(rs.getString("TRACK_ID"));
		e.setTrackNo(rs.getString("TRACK_NO"));
		e.setDiskNo(rs.getString("DISK_NO"));
		e.setReleasedDate(rs.getString("RELEASED_DATE"));
		e.setCategory(rs.getString("CATEGORY"));
		e.setComposer(rs.getString("COMPOSER"));
		e.setComment(rs.getString("TAG_COMMENT"));
		e.setLyric(rs.getString("LYRIC"));
		e.setCoverUrl(rs.getString("COVER_URL"));
		e.setCoverSize(rs.getInt("COVER_SIZE"));
		e.setNetRate(rs.getInt("NET_RATE"));
		e.setBitRate(rs.getString("BIT_RATE"));
		e.setFormat(rs.getString("AUDIO_FORMAT"));
		e.setTrackLength(rs.getInt("TRACK_LENGTH"));
		return e;
	}

	/** Stores the file (insert or replace) and records the album it names. */
	void save(MusicFileEntity e) throws SQLException {
		AMDB.update("MERGE INTO MUSIC_FILE (" + COLS + ") KEY(FILE_PATH) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				e.getFilePath(), e.getDirPath(), e.getMediaType(), e.getTitle(), e.getEntId(), e.getEntName(),
				e.getAlbumId(), e.getAlbumName(), e.getTrackId(), e.getTrackNo(), e.getDiskNo(), e.getReleasedDate(),
				e.getCategory(), e.getComposer(), e.getComment(), e.getLyric(), e.getCoverUrl(), e.getCoverSize(),
				e.getNetRate(), e.getBitRate(), e.getFormat(), e.getTrackLength());
		if (!e.getAlbumId().isEmpty()) {
			List<String[]> ents = e.getEntIdNameList();
			String entId = ents.isEmpty() || ents.get(0)[0].isEmpty() ? e.getEntId() : ents.get(0)[0];
			String entName = ents.isEmpty() ? "" : ents.get(0)[1];
			AMDB.update("MERGE INTO ALBUM (ALBUM_ID, ALBUM_NAME, ENT_ID, ENT_NAME, RELEASED_DATE) KEY(ALBUM_ID) VALUES (?,?,?,?,?)",
					e.getAlbumId(), e.getAlbumName(), entId, entName, e.getReleasedDate());
		}
	}

	/** Saves the file's record (the file itself is not written) and records its album. */
	public void updateMusicFile(MusicFileEntity entity) throws SQLException {
		save(entity);
	}

	/** Removes the record of the file (the caller deals with the file). */
	public void deleteMusicFile(String filePath) {
		AMDB.updateUnchecked("DELETE FROM MUSIC_FILE WHERE FILE_PATH = ?", filePath);
	}

	public void deleteMusicFileOnlyDB(String filePath) {
		deleteMusicFile(filePath);
	}

	/** Removes the artist of that name from every file's artists. */
	public void deleteEntMusicFile(String entName) {
		for (MusicFileEntity e : findByEntName(entName)) {
			List<String[]> kept = new ArrayList<>();
			for (String[] p : e.getEntIdNameList()) {
				if (!p[1].equals(entName)) {
					kept.add(p);
				}
			}
			if (kept.size() != e.getEntIdNameList().size()) {
				setEnts(e, kept);
				AMDB.updateUnchecked("UPDATE MUSIC_FILE SET ENT_NAME = ? WHERE FILE_PATH = ?", e.getEntName(), e.getFilePath());
			}
		}
	}

	/**
	 * Writes the verified artist into the files of the artist (matched by id or name): the name
	 * becomes vEntName (when given) and the id the artist's id.
	 */
	public void updateFileArtistInfo(ArtistEntity artist) {
		String newName = artist.getvEntName().isEmpty() ? artist.getEntName() : artist.getvEntName();
		for (MusicFileEntity e : getMusicFileByArtist(artist)) {
			List<String[]> ents = new ArrayList<>();
			for (String[] p : e.getEntIdNameList()) {
				ents.add(matches(p, artist) ? new String[] { artist.getEntId(), newName } : p);
			}
			setEnts(e, ents);
			String entId = e.getEntId().isEmpty() ? artist.getEntId() : e.getEntId();
			AMDB.updateUnchecked("UPDATE MUSIC_FILE SET ENT_NAME = ?, ENT_ID = ? WHERE FILE_PATH = ?",
					e.getEntName(), entId, e.getFilePath());
		}
	}

	/** Clears the artist id from every file that names it. */
	void removeEntId(String entId) {
		for (MusicFileEntity e : AMDB.query(SELECT + "WHERE LOCATE(?, ENT_NAME) > 0", MusicDB::map, pat(entId))) {
			List<String[]> ents = new ArrayList<>();
			for (String[] p : e.getEntIdNameList()) {
				ents.add(p[0].equals(entId) ? new String[] { "", p[1] } : p);
			}
			setEnts(e, ents);
			AMDB.updateUnchecked("UPDATE MUSIC_FILE SET ENT_NAME = ? WHERE FILE_PATH = ?", e.getEntName(), e.getFilePath());
		}
		AMDB.updateUnchecked("UPDATE MUSIC_FILE SET ENT_ID = '' WHERE ENT_ID = ?", entId);
	}

	private static void setEnts(MusicFileEntity e, List<String[]> pairs) {
		List<Artist> artists = new ArrayList<>();
		for (String[] p : pairs) {
			artists.add(new Artist(p[0], p[1]));
		}
		e.setEntName(AMJsonHelper.toJsonArtistIdName(artists));
	}

	/** The search text for a name or id inside the stored JSON; matches nothing when empty. */
	static String pat(String value) {
		return value == null || value.isEmpty() ? "\u0000" : AMJsonHelper.toJson(value);
	}

	private static boolean matches(String[] pair, ArtistEntity artist) {
		if (!artist.getEntId().isEmpty() && artist.getEntId().equals(pair[0])) {
			return true;
		}
		return pair[0].isEmpty() || artist.getEntId().isEmpty()
				? pair[1].equals(artist.getEntName()) || pair[1].equals(artist.getEntNameKor())
				: false;
	}

	private List<MusicFileEntity> findByEntName(String name) {
		return AMDB.query(SELECT + "WHERE LOCATE(?, ENT_NAME) > 0" + ORDER, MusicDB::map, pat(name));
	}

	/** The files of the artist: one of their artists has its id, or has its name and no other id. */
	public List<MusicFileEntity> getMusicFileByArtist(ArtistEntity artist) {
		List<MusicFileEntity> list = new ArrayList<>();
		for (MusicFileEntity e : AMDB.query(SELECT + "WHERE LOCATE(?, ENT_NAME) > 0 OR LOCATE(?, ENT_NAME) > 0"
				+ " OR LOCATE(?, ENT_NAME) > 0 OR (ENT_ID <> '' AND ENT_ID = ?)" + ORDER, MusicDB::map,
				pat(artist.getEntName()), pat(artist.getEntNameKor()), pat(artist.getEntId()), artist.getEntId())) {
			List<String[]> ents = e.getEntIdNameList();
			boolean found = ents.stream().anyMatch(p -> matches(p, artist));
			if (!found && ents.size() == 1 && !artist.getEntId().isEmpty()) {
				found = artist.getEntId().equals(e.getEntId());
			}
			if (found) {
				list.add(e);
			}
		}
		return list;
	}

	/** The files that have the genre. */
	public List<MusicFileEntity> getMusicFileByCategory(String categoryName) {
		List<MusicFileEntity> list = new ArrayList<>();
		for (MusicFileEntity e : AMDB.query(SELECT + "WHERE LOCATE(?, CATEGORY) > 0" + ORDER, MusicDB::map,
				pat(categoryName))) {
			if (e.getCategoryList().contains(categoryName)) {
				list.add(e);
			}
		}
		return list;
	}

	/** The files directly in the folder. */
	public List<MusicFileEntity> getMusicFileByDirPath(String dirPath) {
		return AMDB.query(SELECT + "WHERE DIR_PATH = ?" + ORDER, MusicDB::map, new File(dirPath).getPath());
	}

	/** The files in the folder and its sub folders. */
	public List<MusicFileEntity> getMusicFileByDirPathLike(String dirPath) {
		String dir = new File(dirPath).getPath();
		String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
		return AMDB.query(SELECT + "WHERE DIR_PATH = ? OR LEFT(DIR_PATH, ?) = ?" + ORDER, MusicDB::map,
				dir, prefix.length(), prefix);
	}

	/** The files in the folder and its sub folders, by file path. */
	public Hashtable<String, MusicFileEntity> getDBSubFilesToHash(String dirPath) {
		Hashtable<String, MusicFileEntity> hash = new Hashtable<>();
		for (MusicFileEntity e : getMusicFileByDirPathLike(dirPath)) {
			hash.put(e.getFilePath(), e);
		}
		return hash;
	}

	/** Every file's artists: the stored ENT_ID and ENT_NAME of each row. */
	List<String[]> getAllEntColumns() {
		return AMDB.query("SELECT ENT_ID, ENT_NAME FROM MUSIC_FILE", rs -> new String[] { nz(rs.getString(1)), rs.getString(2) });
	}

	/** Every file's CATEGORY column. */
	List<String> getAllCategoryColumns() {
		return AMDB.query("SELECT CATEGORY FROM MUSIC_FILE", rs -> rs.getString(1));
	}

	/** Moves the record of the file to its new path. */
	void moveRecord(String oldPath, MusicFileEntity e) throws SQLException {
		AMDB.update("DELETE FROM MUSIC_FILE WHERE FILE_PATH = ?", e.getFilePath());
		AMDB.update("UPDATE MUSIC_FILE SET FILE_PATH = ?, DIR_PATH = ? WHERE FILE_PATH = ?",
				e.getFilePath(), e.getDirPath(), oldPath);
	}
}
