/*
 * Keeps one H2 data source shared by every access class, plus the static helpers they run SQL
 * through. The first getConnection builds the data source and runs each schema statement; close
 * shuts the database and clears it, so the next call builds it again. query, queryOne and update
 * each open their own connection, bind the parameters in order and close everything before
 * returning. query and updateUnchecked wrap SQLException in IllegalStateException, while update
 * lets it through. The eight access objects are made once and handed out by the getters.
 */
package com.brametix.dbs;

import com.brametix.conf.ConfigManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;

/**
 * The program's embedded H2 database (file "brametix" in ConfigManager.getDbFolder()), its
 * schema, created on the first connection, and its access classes.
 */
public class AMDB {
	/** The schema; statements separated by ';'. */
	static final String SCHEMA = ""
			+ "CREATE TABLE IF NOT EXISTS MUSIC_FILE ("
			+ " FILE_PATH VARCHAR PRIMARY KEY, DIR_PATH VARCHAR NOT NULL, MEDIA_TYPE VARCHAR,"
			+ " TITLE VARCHAR, ENT_ID VARCHAR, ENT_NAME VARCHAR, ALBUM_ID VARCHAR, ALBUM_NAME VARCHAR,"
			+ " TRACK_ID VARCHAR, TRACK_NO VARCHAR, DISK_NO VARCHAR, RELEASED_DATE VARCHAR, CATEGORY VARCHAR,"
			+ " COMPOSER VARCHAR, TAG_COMMENT VARCHAR, LYRIC VARCHAR, COVER_URL VARCHAR, COVER_SIZE INT,"
			+ " NET_RATE INT, BIT_RATE VARCHAR, AUDIO_FORMAT VARCHAR, TRACK_LENGTH INT);"
			+ "CREATE INDEX IF NOT EXISTS IDX_MUSIC_FILE_DIR ON MUSIC_FILE(DIR_PATH);"
			+ "CREATE TABLE IF NOT EXISTS ARTIST ("
			+ " ENT_ID VARCHAR PRIMARY KEY, ENT_NAME VARCHAR, ENT_NAME_KOR VARCHAR, ENT_NATION VARCHAR,"
			+ " GENDER VARCHAR, GROUP_YN VARCHAR, BIRTH_DAY VARCHAR, DEBUT VARCHAR, HEIGHT VARCHAR,"
			+ " STYLE VARCHAR, REF_URL VARCHAR, ENT_IMAGE_URL VARCHAR, ENT_IMAGE BLOB, MY_RATE INT DEFAULT 0);"
			+ "CREATE TABLE IF NOT EXISTS ALBUM ("
			+ " ALBUM_ID VARCHAR PRIMARY KEY, ALBUM_NAME VARCHAR, ENT_ID VARCHAR, ENT_NAME VARCHAR,"
			+ " RELEASED_DATE VARCHAR);"
			+ "CREATE TABLE IF NOT EXISTS CATEGORY (CATEGORY_NAME VARCHAR PRIMARY KEY, MY_RATE INT DEFAULT 0);"
			+ "CREATE TABLE IF NOT EXISTS STUDIO (STUDIO_NAME VARCHAR PRIMARY KEY, MY_RATE INT DEFAULT 0)";

	/**
	 * Null before the first getConnection and again after close; only read and written inside the
	 * synchronized methods.
	 */
	private static JdbcDataSource dataSource;

	private static final MusicDB musicDB = new MusicDB();
	private static final ArtistDB artistDB = new ArtistDB();
	private static final EntDB entDB = new EntDB();
	private static final CategoryDB categoryDB = new CategoryDB();
	private static final StudioDB studioDB = new StudioDB();
	private static final FolderDB folderDB = new FolderDB();
	private static final AlbumDB albumDB = new AlbumDB();
	private static final MediaFileDB mediaFileDB = new MediaFileDB();

	public static MusicDB getMusicDB() {
		return musicDB;
	}

	public static ArtistDB getArtistDB() {
		return artistDB;
	}

	public static EntDB getEntDB() {
		return entDB;
	}

	public static CategoryDB getCategoryDB() {
		return categoryDB;
	}

	public static StudioDB getStudioDB() {
		return studioDB;
	}

	public static FolderDB getFolderDB() {
		return folderDB;
	}

	public static AlbumDB getAlbumDB() {
		return albumDB;
	}

	public static MediaFileDB getMediaFileDB() {
		return mediaFileDB;
	}

	/** A new connection; the first call opens the database and creates the schema. */
	static synchronized Connection getConnection() throws SQLException {
		if (dataSource == null) {
			File folder = new File(ConfigManager.instance().getDbFolder());
			// Makes the folder and its parents when missing, so H2 can create its file there.
			folder.mkdirs();
			JdbcDataSource ds = new JdbcDataSource();
			// Kept open until close(), so each call's connection is cheap.
			ds.setURL("jdbc:h2:file:" + new File(folder, "brametix").getAbsolutePath() + ";DB_CLOSE_DELAY=-1");
			ds.setUser("sa");
			ds.setPassword("");
			// Runs once per data source, before it is published. IF NOT EXISTS makes running it
			// again after a close harmless. If a statement fails, the exception propagates and
			// dataSource stays null, so the next call tries again.
			try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
				// Splitting on ';' gives six statements (four tables before it, the index, the
				// other tables). It works only because no statement contains a ';' of its own.
				for (String sql : SCHEMA.split(";")) {
					st.execute(sql);
				}
			}
			// Set only after the schema succeeded, so no caller ever gets a connection to a
			// database without its tables.
			dataSource = ds;
		}
		return dataSource.getConnection();
	}

	/** Writes and closes the database (at the program's end); a later call opens it again. */
	public static synchronized void close() {
		if (dataSource == null) return;
		try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
			// SHUTDOWN closes the database even with DB_CLOSE_DELAY=-1, which otherwise keeps it
			// open after its last connection.
			st.execute("SHUTDOWN");
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Reached only when SHUTDOWN succeeded; on failure the exception leaves the old data
		// source in place.
		dataSource = null;
	}

	/** Maps the current row of a result set. */
	interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	static <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
		try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params);
				ResultSet rs = ps.executeQuery()) {
			List<T> list = new ArrayList<>();
			while (rs.next()) {
				// The mapper must read only the current row; query itself advances rs.
				list.add(mapper.map(rs));
			}
			return list;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	static <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) {
		List<T> list = query(sql, mapper, params);
		// Reads every row and keeps the first, so callers that need a definite choice order their
		// SQL, as with ORDER BY ALBUM_ID.
		return list.isEmpty() ? null : list.get(0);
	}

	static int update(String sql, Object... params) throws SQLException {
		try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params)) {
			// Returns the count of changed rows. With JDBC's default auto-commit, each call is its
			// own transaction.
			return ps.executeUpdate();
		}
	}

	/** update() for callers that may not throw checked exceptions. */
	static int updateUnchecked(String sql, Object... params) {
		try {
			return update(sql, params);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters count from 1, so params[0] binds the first '?'. The params must
			// match the '?' marks in number and order.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
