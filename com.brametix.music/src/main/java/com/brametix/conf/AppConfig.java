package com.brametix.conf;

/**
 * Application switches; ConfigManager.save() writes them back to the settings file.
 */
public class AppConfig {
	/**
	 * Read from the settings file at startup under the same key names; false when absent.
	 */
	public boolean linkArtistSyncPart;
	public boolean linkSongSyncPart;
}
