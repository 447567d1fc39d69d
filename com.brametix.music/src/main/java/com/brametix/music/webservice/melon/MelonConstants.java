package com.brametix.music.webservice.melon;

import com.brametix.conf.ConfigManager;

/**
 * Hosts of the Melon web service and of the lyrics page, read from the settings (melon.host,
 * lyrics.host; the real hosts by default). The search classes and SearchUrlByArtist read the host
 * when they load; AlbumSearchHandler and InfoMusicPlayPart read it on each use.
 */
public class MelonConstants {
	public static String host() { return ConfigManager.instance().get("melon.host", "https://www.melon.com"); }
	public static String lyricsHost() { return ConfigManager.instance().get("lyrics.host", "http://music.naver.com"); }
}
