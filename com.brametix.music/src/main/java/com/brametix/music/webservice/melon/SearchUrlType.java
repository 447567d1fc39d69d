/*
 * Holds one fixed Melon JSON endpoint URL per constant and builds request URLs from it.
 * SONG_DETAIL appends a raw songId, and every other constant appends a section name and an encoded
 * query.
 */
package com.brametix.music.webservice.melon;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public enum SearchUrlType {
  ALL("https://www.melon.com/search/total/index.json"),
  ARTIST("https://www.melon.com/search/artist/index.json"),
  ALBUM("https://www.melon.com/search/album/index.json"),
  SONG("https://www.melon.com/search/song/index.json"),
  SONG_DETAIL("https://www.melon.com/song/detail.json"),
  LYRIC("https://www.melon.com/search/lyric/index.json");
  
  String url = "";

  private SearchUrlType(String url) {
    this.url = url;
  }
  
  public String getSearchUrl(SectionType sectionType, String qValue) {
    
    // song detail의 경우
    if (this == SONG_DETAIL) {
      // sectionType is not read on this path, and the id is appended without encoding.
      return url + "?songId=" + qValue;
    } else {
      // For example, SONG with SectionType.ALL and "a b" appends "?section=all&q=a+b".
      return url + "?section=" + sectionType.getSectionName() + "&q=" + URLEncoder.encode(qValue, StandardCharsets.UTF_8);
    }
  }

}
