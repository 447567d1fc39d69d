/*
 * Topic strings for the event broker; ArtistSyncHandler posts SYNC_ARTIST with the chosen Artist
 * as payload.
 */
package com.brametix.music;

public final class MusicEvents {


	public static final String SYNC_MUSIC = "TOPIC_BRAMETIX/MUSIC/SYNC_MUSIC";

	public static final String SYNC_ARTIST = "TOPIC_BRAMETIX/MUSIC/SYNC_ARTIST";

	
	public static final String TAG_VERIFY = "TOPIC_BRAMETIX/MUSIC/TAG_VERIFY";


}
