package com.brametix.conf;

import com.brametix.model.type.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings of the program: one properties file (path from the system property brametix.config,
 * default ~/.brametix/brametix.properties; a missing file means defaults), each key overridden
 * by a system property of the same name.
 */
public class ConfigManager {
	/**
	 * Created by the first call to instance(); one per process.
	 */
	private static ConfigManager instance;

	private final Properties props = new Properties();
	private final AppConfig appConfig = new AppConfig();
	private final MusicConfig musicConfig = new MusicConfig();
	/**
	 * The switch values last read from or written to the file; the exit hook compares against them
	 * so an unchanged file is not rewritten.
	 */
	private boolean savedArtistSync;
	private boolean savedSongSync;

	/**
	 * Creates the single manager lazily and registers one shutdown hook, which saves only when a
	 * sync switch differs from its saved value.
	 */
	public static synchronized ConfigManager instance() {
		if (instance == null) {
			instance = new ConfigManager();
			// The tool controls only assign the switches, so changed switches are written at exit.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				ConfigManager c = instance;
				if (c != null && (c.appConfig.linkArtistSyncPart != c.savedArtistSync
						|| c.appConfig.linkSongSyncPart != c.savedSongSync)) {
					c.save();
				}
			}));
		}
		return instance;
	}

	private ConfigManager() {
		File file = getConfigFile();
		// A missing or unreadable file leaves props empty, so every key falls back to its system
		// property or default.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Any value other than "true" (case ignored) reads as false.
		appConfig.linkArtistSyncPart = Boolean.parseBoolean(get("linkArtistSyncPart", "false"));
		appConfig.linkSongSyncPart = Boolean.parseBoolean(get("linkSongSyncPart", "false"));
		savedArtistSync = appConfig.linkArtistSyncPart;
		savedSongSync = appConfig.linkSongSyncPart;
	}

	private static File getConfigFile() {
		String path = System.getProperty("brametix.config");
		if (path == null || path.isEmpty()) {
			// For a home of /home/u this gives /home/u/.brametix/brametix.properties.
			path = System.getProperty("user.home") + File.separator + ".brametix" + File.separator + "brametix.properties";
		}
		return new File(path);
	}

	public AppConfig appConfig() {
		return appConfig;
	}

	public MusicConfig musicConfig() {
		return musicConfig;
	}

	public MediaType getMediaType() {
		return MediaType.Music;
	}

	/** The value of key: the system property first, then the file, then def. */
	public String get(String key, String def) {
		String value = System.getProperty(key);
		if (value == null) {
			value = props.getProperty(key);
		}
		return value == null ? def : value;
	}

	/** The music folders (key music.folders, separated by File.pathSeparator); the first is the root. */
	public List<String> getMusicFolders() {
		List<String> list = new ArrayList<>();
		// An absent or empty key gives an empty list, and blank entries are skipped: "/a::/b" on
		// Unix gives two folders.
		for (String path : get("music.folders", "").split(File.pathSeparator)) {
			if (!path.trim().isEmpty()) {
				list.add(expandHome(path.trim()));
			}
		}
		return list;
	}

	/** The folder of the database files (key db.folder, default ~/.brametix/db). */
	public String getDbFolder() {
		return expandHome(get("db.folder", "~/.brametix/db"));
	}

	private static String expandHome(String path) {
		// Only a leading "~" alone or followed by a separator is replaced, so "~/music" becomes
		// the home folder plus "/music"; any other path is only made absolute.
		if (path.equals("~") || path.startsWith("~/") || path.startsWith("~\\")) {
			path = System.getProperty("user.home") + path.substring(1);
		}
		return new File(path).getAbsolutePath();
	}

	/** Writes the two sync switches into the settings file, keeping its other keys. */
	public synchronized void save() {
		// The file is read again rather than written from props, so keys changed in it since
		// startup are kept.
		File file = getConfigFile();
		Properties fileProps = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				fileProps.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		fileProps.setProperty("linkArtistSyncPart", String.valueOf(appConfig.linkArtistSyncPart));
		fileProps.setProperty("linkSongSyncPart", String.valueOf(appConfig.linkSongSyncPart));
		// props is updated too, so get() afterwards returns the saved values unless a system
		// property overrides them.
		props.setProperty("linkArtistSyncPart", String.valueOf(appConfig.linkArtistSyncPart));
		props.setProperty("linkSongSyncPart", String.valueOf(appConfig.linkSongSyncPart));
		// A bare file name has no parent and resolves against the working directory.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			fileProps.store(out, "settings");
			// The saved values advance only after a successful store, so after a failed write the
			// exit hook tries again.
			savedArtistSync = appConfig.linkArtistSyncPart;
			savedSongSync = appConfig.linkSongSyncPart;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
