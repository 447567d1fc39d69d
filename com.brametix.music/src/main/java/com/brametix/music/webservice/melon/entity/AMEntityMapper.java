/*
 * Builds a TrackEntity from a melon Song, copying the song name into the title and the song id
 * into the track id. When artists exist, it reads the first one and sets the artist id to null.
 */
package com.brametix.music.webservice.melon.entity;

import com.brametix.entity.TrackEntity;
import com.brametix.entity.melon.Artist;
import com.brametix.entity.melon.Song;

public class AMEntityMapper {

  public static void trackEntity(Song song) {
    TrackEntity entity = new TrackEntity();

    entity.setTitle(song.getSongName());
    entity.setTrackId(song.getSongId());
    
    if (!song.getArtistList().isEmpty()) {
      
      @SuppressWarnings("unused")
      Artist artist = song.getArtistList().get(0);
      entity.setEntId(null);
    }
    
  }
}
