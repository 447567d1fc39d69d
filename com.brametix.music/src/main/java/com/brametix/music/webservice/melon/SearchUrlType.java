package com.brametix.music.webservice.melon;

public enum SearchUrlType {
  ALL(MelonConstants.host() + "/search/total/index.json"),
  ARTIST(MelonConstants.host() + "/search/artist/index.json"),
  ALBUM(MelonConstants.host() + "/search/album/index.json"),
  SONG(MelonConstants.host() + "/search/song/index.json"),
  SONG_DETAIL(MelonConstants.host() + "/song/detail.json"),
  LYRIC(MelonConstants.host() + "/search/lyric/index.json");
  
  String url = "";

  private SearchUrlType(String url) {
    this.url = url;
  }
  
  /**
   * sectionType is unused for SONG_DETAIL, where qValue is the song id.
   */
  public String getSearchUrl(SectionType sectionType, String qValue) {
    
    // song detail의 경우
    if (this == SONG_DETAIL) {
      return url + "?songId=" + qValue;
    } else {
      // Concatenating the enum uses its name, e.g. "ALL", not the lower-case getSectionName value.
      return url + "?section=" + sectionType + "&q=" + qValue;
    }
  }

}
